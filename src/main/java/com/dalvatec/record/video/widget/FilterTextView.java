package com.dalvatec.record.video.widget;

import android.util.TypedValue;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dalvatec.draft.ApiProvider;
import com.dalvatec.record.R;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.DeviceUtils;
import com.zaltatro.framework.lyric.LyricData;

/**
 * Shows lyric rows as text and lets the user drag a start line and an end line over them to pick a
 * time range, highlighting the text between the lines and reporting the range to a listener.
 * setLyric turns the rows into alternating gap and row durations, one per text line. onLayout
 * gives each of these an equal strip of height and then places the lines once from the start time
 * and play position. positionAtTime and timeAtPosition convert between pixels and milliseconds
 * through those strips. dispatchTouchEvent moves the lines, and onDraw paints the highlight
 * through an offscreen bitmap whose canvas shifts with the start line.
 */
public class FilterTextView extends AppCompatTextView {
	PorterDuffXfermode clearMode;
	PorterDuffXfermode srcAtopMode;
	/**
	 * Vertical limits the dragged lines may not cross; onLayout derives them and onDraw shades
	 * what lies outside.
	 */
	private float maxBound;
	private float minBound;
	/**
	 * Subtracted from startTime and endTime whenever they leave the view, so getters and the
	 * listener see times relative to it.
	 */
	private long lyricOffset;
	private long endTime;
	private long startTime;
	private long playPosition;
	/**
	 * Even indexes hold the gap before each row and odd ones the row's own duration; index 0 is
	 * the first row's begin time.
	 */
	private long[] segmentDurations;
	private int durationState;
	private float unitHeight;
	private float lastY;
	/**
	 * Set on touch down to MIN, MAX or NONE: move the start line, the end line, or both together.
	 */
	private int dragMode;

	private final int touchRange = 150;
	private final int SHORT_DURATION = 1;
	private final int LONG_DURATION = 2;
	private RectF startHandleRect;
	private Paint handlePaint;
	private Paint linePaint;
	private Bitmap startHandleBitmap;
	private Bitmap endHandleBitmap;
	private RectF endHandleRect;
	/**
	 * The canvas for this bitmap is translated so that its top row follows the start line.
	 */
	private Bitmap cacheBitmap;
	private RectF timeTipRect;
	private Bitmap timeTipBitmap;
	private Paint maskPaint;
	private Canvas cacheCanvas;
	private int viewWidth;
	private int viewHeight;
	/**
	 * An endY of 0 tells onLayout that the lines have not been placed yet.
	 */
	private float startY = 0;
	private float endY = 0;
	private OnProgressChangeListener progressListener;

	private static final int NONE = 0;
	private static final int MIN = 1;
	private static final int MAX = 2;
	private ScrollView scrollView;

	public FilterTextView(Context context) {
		super(context);
		clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

		initResources();
	}

	public FilterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

		initResources();
	}

	public FilterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

		initResources();
	}

	// Converts a vertical offset into a lyric time
	private long positionAtTime(float y) {
		// With unitHeight 100 and segments of 1000 and 3000, a y of 150 gives index 1, so the
		// result is 1000 plus half of 3000, which is 2500; past the last strip, the sum of all
		// segments is returned.
		int index = (int) (y / unitHeight);
		if (index >= segmentDurations.length) {
			index = segmentDurations.length;
		}

		long time = 0;

		for (int i = 0; i < index; i++) {
			time += segmentDurations[i];
		}

		float height = y - index * unitHeight;
		if (index < segmentDurations.length) {
			float scale = height / unitHeight;

			time += (long) (segmentDurations[index] * scale);
		}

		return time;
	}

	private void initResources() {
		handlePaint = new Paint();
		handlePaint.setColor(Color.argb(255, 255, 186, 19));

		linePaint = new Paint();
		linePaint.setColor(Color.argb(255, 255, 62, 119));
		linePaint.setStrokeWidth(3);
		linePaint.setTextSize(DeviceUtils.toPixels(TypedValue.COMPLEX_UNIT_SP, 10f));

		maskPaint = new Paint();
		maskPaint.setColor(Color.argb(128, 0, 0, 0));

		startHandleBitmap = BitmapFactory
				.decodeResource(getContext().getResources(), R.drawable.dalvatec_recordpage_btn_begin_nor);
		startHandleRect = new RectF();

		endHandleBitmap = BitmapFactory
				.decodeResource(getContext().getResources(), R.drawable.dalvatec_recordpage_btn_end_nor);
		endHandleRect = new RectF();

		timeTipBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dalvatec_recordpage_tip_time);
		timeTipRect = new RectF();
	}

	/**
	 * Spans below ApiProvider.getBitRate() are SHORT_DURATION and spans above
	 * ApiProvider.getVideoWidth() are LONG_DURATION; onDraw reads the result to choose the tip.
	 */
	private void updateDurationState(long startTime, long endTime) {
		long duration = endTime - startTime;

		if (duration < ApiProvider.getBitRate()) {
			durationState = SHORT_DURATION;
		} else if (duration > ApiProvider.getVideoWidth()) {
			durationState = LONG_DURATION;
		} else {
			durationState = NONE;
		}
	}

	// Converts a lyric time into a vertical offset
	public float timeAtPosition(long ms) {
		// Snaps to the top of the strip whose segment holds ms: with segments 1000 and 3000 and
		// unitHeight 100, 2500 gives 100.
		int time = 0;

		for (int i = 0; i < segmentDurations.length; i++) {
			time += segmentDurations[i];

			if (time > ms) {
				return i * unitHeight;
			}
		}

		return viewHeight;
	}

	/**
	 * Has to run before the first layout, since onLayout reads segmentDurations; getRowBeginTimes
	 * and getRowDurations need an entry for every row of getWords.
	 */
	public void setLyric(LyricData lyricData, long playPosition) {
		this.playPosition = playPosition;
		StringBuilder builder = new StringBuilder();

		long[] offset = lyricData.getRowBeginTimes();
		long[] durations = lyricData.getRowDurations();
		String[][] lyricArray = lyricData.getWords();

		// lyricData.getRowBeginTimes() must be non-empty.
		startTime = lyricData.getRowBeginTimes()[0];
		segmentDurations = new long[lyricArray.length * 2];
		// The leading newline and the blank line between rows give the text two lines per row,
		// matching segmentDurations, so strip i lines up with text line i.
		builder.append("\n");

		for (int i = 0; i < lyricArray.length; i++) {
			for (int j = 0; j < lyricArray[i].length; j++) {
				builder.append(lyricArray[i][j]);
			}

			if (i < lyricArray.length - 1) {
				builder.append("\n\n");
			}

			if (i == 0) {
				segmentDurations[i * 2] = offset[i];
			} else {
				// Rows beginning at 500 and 3000, with the first lasting 2000, give segments 500,
				// 2000, 500.
				segmentDurations[i * 2] = offset[i] - offset[i - 1] - durations[i - 1];
			}
			segmentDurations[i * 2 + 1] = durations[i];
		}

		setText(builder);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		float y = ev.getY();

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch within 75 px of the start line drags it, a touch near the end line drags
				// that line, and a touch between them drags both; any other touch returns false
				// and is left alone.
				if (y > (startY - 75) && y < (startY + 75)) {
					dragMode = MIN;
				} else if (y < (endY + 75) && y > (endY - 75)) {
					dragMode = MAX;
				} else if (y > startY && y < endY) {
					dragMode = NONE;
				} else {
					return consumed;
				}

				// Stops the parent from taking the drag as a scroll; only ACTION_CANCEL releases
				// this.
				getParent().requestDisallowInterceptTouchEvent(true);

				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float delta = y - lastY;

				switch (dragMode) {
					case NONE:
						float endY2 = endY + delta;
						float startY2 = startY + delta;

						// Each clamp recomputes delta so both lines move by the same amount:
						// startY 40, minBound 30 and a drag of -25 become a move of -10.
						if (startY2 < 0) {
							startY2 = 0;
							delta = 0 - startY;
						}
						if (startY2 < minBound) {
							startY2 = minBound;

							delta = startY2 - startY;
						}
						endY2 = endY + delta;

						if (endY2 > maxBound) {
							endY2 = maxBound;
							delta = endY2 - endY;
						} else if (endY2 > viewHeight) {
							endY2 = viewHeight;
							delta = endY2 - endY;
						}
						startY2 = startY + delta;

						// The times are stored only while the range is non-empty, and the cache
						// canvas moves opposite to delta so its top row stays on the start line.
						if (startY2 < endY2) {
							long endTime = positionAtTime(endY2);
							long startTime = positionAtTime(startY2);
							updateDurationState(startTime, endTime);

							endY = endY2;
							startY = startY2;

							this.startTime = startTime;
							this.endTime = endTime;

							cacheCanvas.translate(0, -delta);
						}
						break;
					// The start line moves only if the new position is below 0 and minBound and
					// above the end line; otherwise the step is dropped.
					case MIN:
						startY2 = startY + delta;

						if (startY2 > 0 && startY2 < endY && startY2 > minBound) {
							long startTime = positionAtTime(startY2);
							updateDurationState(startTime, endTime);

							startY = startY2;

							this.startTime = startTime;

							cacheCanvas.translate(0, -delta);
						}

						break;
					// No canvas shift is needed here, because the cached highlight is drawn from
					// the start line down.
					case MAX:
						endY2 = endY + delta;

						if (endY2 < viewHeight && endY2 > startY && endY2 < maxBound) {
							long endTime = positionAtTime(endY2);

							updateDurationState(startTime, endTime);

							endY = endY2;

							this.endTime = endTime;
						}
						break;
				}

				invalidate();

				if (progressListener != null) {
					progressListener.onProgressChanged(startTime - lyricOffset, endTime - lyricOffset);
				}

				lastY = y;
				break;
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		// The superclass is never called, so the TextView's own touch handling is skipped for
		// every event not rejected on touch down.
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public long getEndTime() {
		return endTime - lyricOffset;
	}

	public long getStartTime() {
		return startTime - lyricOffset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clears the cache, then switches the paint to SRC_ATOP so the range rectangle colors only
		// pixels where text was drawn.
		handlePaint.setXfermode(clearMode);
		cacheCanvas.drawPaint(handlePaint);
		handlePaint.setXfermode(srcAtopMode);

		super.onDraw(cacheCanvas);
		super.onDraw(canvas);

		cacheCanvas.drawRect(0, startY, viewWidth, endY, handlePaint);

		// The cache was shifted 25 dp left when it was created, so drawing it at 25 dp puts the
		// tinted text back over the plain text, starting at startY.
		canvas.drawBitmap(cacheBitmap, FormatUtils.dpToPx(25f), startY, getPaint());

		canvas.drawLine(0, startY, viewWidth, startY, linePaint);

		startHandleRect.set(0, startY - startHandleBitmap.getHeight() / 2, startHandleBitmap.getWidth(),
				startY + startHandleBitmap.getHeight() / 2);
		canvas.drawBitmap(startHandleBitmap, null, startHandleRect, linePaint);

		canvas.drawLine(0, endY, viewWidth, endY, linePaint);

		endHandleRect.set(viewWidth - endHandleBitmap.getWidth(), endY - endHandleBitmap.getHeight() / 2,
				viewWidth, endY + endHandleBitmap.getHeight() / 2);
		canvas.drawBitmap(endHandleBitmap, null, endHandleRect, linePaint);

		if (minBound > 0) {
			canvas.drawRect(0, 0, viewWidth, minBound, maskPaint);
		}
		if (maxBound < viewHeight) {
			canvas.drawRect(0, maxBound, viewWidth, viewHeight, maskPaint);
		}

		String time;

		// The tip names the limit that was crossed, as the ApiProvider value divided by 1000
		// followed by s.
		switch (durationState) {
			case SHORT_DURATION:
				time = "<" + ApiProvider.getBitRate() / 1000 + "s";
				break;
			case LONG_DURATION:
				time = ">" + ApiProvider.getVideoWidth() / 1000 + "s";
				break;
			default:
				time = null;
				break;
		}

		if (time != null) {
			timeTipRect.set(0, endY + 20, timeTipBitmap.getWidth(), endY + 20 + timeTipBitmap.getHeight());
			// linePaint is shared with the lines, so it turns white for the label and gets its
			// line color back afterwards.
			linePaint.setColor(Color.WHITE);
			float length = linePaint.measureText(time);

			canvas.drawBitmap(timeTipBitmap, null, timeTipRect, linePaint);
			canvas.drawText(time, timeTipRect.width() / 2 - length / 2, endY + 20 + timeTipBitmap.getHeight() * .75f,
					linePaint);

			linePaint.setColor(Color.argb(255, 255, 62, 119));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Sizes and the cache are set only at the first layout with a positive size; the cache is
		// as tall as the screen and 50 dp narrower than the view.
		if (cacheBitmap == null && right > 0 && bottom > 0) {
			viewWidth = right - left;

			viewHeight = bottom - top;

			unitHeight = viewHeight / segmentDurations.length;

			cacheBitmap = Bitmap.createBitmap(viewWidth - FormatUtils.dpToPx(50f), DeviceUtils.getScreenHeight(), Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
			cacheCanvas.translate(-FormatUtils.dpToPx(25f), 0);
		}

		// Places the lines once. The end starts at the play position, on the bottom edge, when
		// that comes before startTime plus ApiProvider.getVideoWidth(); otherwise it starts at
		// that sum, and the loop below can still snap it.
		if (unitHeight != 0 && endY == 0) {
			long time = 0;
			boolean foundStart = false;
			boolean foundEnd = false;
			long endTime;

			if (playPosition < startTime + ApiProvider.getVideoWidth()) {
				endTime = playPosition;

				this.endTime = endTime;
				this.endY = viewHeight;
			} else {
				endTime = startTime + ApiProvider.getVideoWidth();
			}

			for (int i = 0; i < segmentDurations.length; i++) {
				time += segmentDurations[i];

				// With segments 500, 2000, 500, 3000, unitHeight 100 and startTime 500, segment 1
				// is the first whose total passes 500, so startY is 0 plus 100, and the cache
				// canvas shifts up by 100.
				if (time > startTime && !foundStart) {
					long offset = time - segmentDurations[i];
					float y = (startTime - offset) / (float) segmentDurations[i] * unitHeight + i * unitHeight;

					startY = y;
					time = segmentDurations[i] + offset;
					foundStart = true;

					cacheCanvas.translate(0, -y);
				}

				if (time > endTime && !foundEnd) {
					long offset = time - segmentDurations[i];

					this.endTime = offset;
					// The end snaps to where segment i begins, both its time and its line.
					this.endY = i * unitHeight;

					foundEnd = true;
				}
			}

			// minBound is the top of the strip holding lyricOffset, and maxBound is the bottom of
			// the strip holding playPosition plus lyricOffset.
			minBound = timeAtPosition(lyricOffset);
			maxBound = timeAtPosition(playPosition + lyricOffset) + unitHeight;

			updateDurationState(startTime, this.endTime);

			// setScroll has to have been called before this first placement runs.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.smoothScrollTo(0, (int) startY);
				}
			}, 300);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Replaces startTime only for non-negative values; the lines stay where they are.
	 */
	public void setEdgeTime(long startTime) {
		if (startTime >= 0) {
			this.startTime = startTime;
		}

		invalidate();
	}

	/**
	 * Before layout, this shift also moves where onLayout places the start line.
	 */
	public void setLyricStart(long offset) {
		if (offset >= 0) {
			startTime += offset;

			lyricOffset = offset;
		}

		invalidate();
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		progressListener = listener;
	}

	public void setScroll(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public interface OnProgressChangeListener {
		void onProgressChanged(long startTime, long endTime);
	}
}
