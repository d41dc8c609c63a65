/*
 * Lets the user pick a time range within a track of totalDuration by dragging a start line and an
 * end line over a music image, with times taken linearly from each line's share of the view
 * height. setTimeRange sets the duration and start, and onMeasure places the lines from them and
 * creates the offscreen bitmap. The touch listener moves the lines and reports the times, and
 * onDraw tints the range through that bitmap and adds handles and a length tip.
 */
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvatec.draft.ApiProvider;
import com.dalvatec.record.R;
import com.dalvatec.utils.DeviceUtils;

public class FilterView extends View {
	/**
	 * Height of the initial band: the whole view when the track is shorter than
	 * ApiProvider.getVideoWidth(), otherwise that value's share of the view.
	 */
	int segmentHeight;
	private RectF bufferRect;
	private Bitmap musicBitmap;
	private Bitmap waveBitmap;
	private Paint fillPaint;
	private Paint bitmapPaint;
	private Paint linePaint;
	private float lastTouchY;
	private Canvas bufferCanvas;
	private Bitmap startHandleBitmap;
	private Bitmap endHandleBitmap;
	private RectF startHandleRect;
	private RectF endHandleRect;
	private int dragMode;
	private static final int NONE = 0;
	private static final int MIN = 1;
	private static final int MAX = 2;
	private float startY;
	private float endY;
	private final int touchRange = 150;
	private int totalDuration;
	/**
	 * Start time as a fraction of totalDuration, turned back into startY at each measure.
	 */
	private float progress;

	private RectF timeTipRect;
	private Bitmap timeTipBitmap;
	private int durationState;
	private final int SHORT_DURATION = 1;
	private final int LONG_DURATION = 2;
	private int startTime;
	private int endTime;
	private OnProgressListener progressListener;
	private int viewHeight;

	public FilterView(Context context) {
		super(context);

		initPaints();
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();
	}

	public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initPaints();
	}

	private void initPaints() {
		fillPaint = new Paint();
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		fillPaint.setAlpha(200);

		bitmapPaint = new Paint();

		fillPaint.setColor(Color.argb(255, 255, 186, 19));

		linePaint = new Paint();
		linePaint.setColor(Color.argb(255, 255, 62, 119));
		linePaint.setStrokeWidth(3);
		linePaint.setTextSize(DeviceUtils.toPixels(TypedValue.COMPLEX_UNIT_SP, 10f));

		startHandleBitmap = BitmapFactory
				.decodeResource(getContext().getResources(), R.drawable.dalvatec_recordpage_btn_begin_nor);
		startHandleRect = new RectF();
		endHandleBitmap = BitmapFactory
				.decodeResource(getContext().getResources(), R.drawable.dalvatec_recordpage_btn_end_nor);
		endHandleRect = new RectF();

		musicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dalvatec_recrodpage_img_music_bottom);

		timeTipBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dalvatec_recordpage_tip_time);
		timeTipRect = new RectF();

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Uses the same hit test as FilterTextView; other touches return false and
						// are not consumed.
						if (y > (startY - 75) && y < (startY + 75)) {
							dragMode = MIN;
						} else if (y < (endY + 75) && y > (endY - 75)) {
							dragMode = MAX;
						} else if (y > startY && y < endY) {
							dragMode = NONE;
						} else {
							return false;
						}

						lastTouchY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						float delta = y - lastTouchY;

						switch (dragMode) {
							// Both lines shift by delta, then each is clamped to 0..viewHeight on
							// its own.
							case NONE:
								startY += delta;
								endY += delta;

								if (startY < 0) {
									startY = 0;
								} else if (startY > viewHeight) {
									startY = viewHeight;
								}
								if (endY > viewHeight) {
									endY = viewHeight;
								} else if (endY < 0) {
									endY = 0;
								}

								break;
							// The start line stays between 0 and the end line, and in MAX the end
							// line stays between the start line and the bottom.
							case MIN:
								startY += delta;

								if (startY > endY) {
									startY = endY;
								} else if (startY < 0) {
									startY = 0;
								}
								break;
							case MAX:
								endY += delta;

								if (endY < startY) {
									endY = startY;
								} else if (endY > viewHeight) {
									endY = viewHeight;
								}
								break;
						}
						// With viewHeight 1000 and totalDuration 60000, startY 250 gives 15000.
						startTime = (int) ((startY / viewHeight) * totalDuration);
						endTime = (int) ((endY / viewHeight) * totalDuration);

						// progressListener must be set before the first drag; the string it
						// returns is not used here.
						progressListener.formatProgressLabel(startTime, endTime);

						updateDurationState(startTime, endTime);
						invalidate();

						lastTouchY = event.getY();
						break;
					default:
						break;
				}

				return true;
			}
		});
	}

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

	public void setTimeRange(int startTime, int totalDuration) {
		this.totalDuration = totalDuration;

		this.startTime = startTime;

		// Call before measuring, since onMeasure turns progress into line positions; a
		// totalDuration of 0 makes this float division infinite or NaN.
		progress = (float) startTime / totalDuration;

		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public int getEndTime() {
		return endTime;
	}

	public float getProgress() {
		// Taken from the start line rather than from startTime, so it follows drags.
		return startY / viewHeight;
	}

	public int getStartTime() {
		return startTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		bufferCanvas.drawBitmap(musicBitmap, null, bufferRect, bitmapPaint);

		// SRC_ATOP tints only pixels the music image already covers, and only between the lines.
		bufferCanvas.drawRect(0, startY, getWidth(), endY, fillPaint);

		canvas.drawBitmap(waveBitmap, 0,0, bitmapPaint);

		canvas.drawLine(0, startY, getWidth(), startY, linePaint);

		startHandleRect.set(0, startY - startHandleBitmap.getHeight() / 2, startHandleBitmap.getWidth(),
				startY + startHandleBitmap.getHeight() / 2);
		canvas.drawBitmap(startHandleBitmap, null, startHandleRect, linePaint);

		canvas.drawLine(0, endY, getWidth(), endY, linePaint);

		endHandleRect.set(getWidth() - endHandleBitmap.getWidth(), endY - endHandleBitmap.getHeight() / 2,
				getWidth(), endY + endHandleBitmap.getHeight() / 2);
		canvas.drawBitmap(endHandleBitmap, null, endHandleRect, linePaint);

		String time;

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
			linePaint.setColor(Color.WHITE);
			float length = linePaint.measureText(time);

			canvas.drawBitmap(timeTipBitmap, null, timeTipRect, linePaint);
			canvas.drawText(time, timeTipRect.width() / 2 - length / 2, endY + 20 + timeTipBitmap.getHeight() * .75f,
					linePaint);

			linePaint.setColor(Color.argb(255, 255, 62, 119));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewHeight = getMeasuredHeight();

		// With ApiProvider.getVideoWidth() at 30000 and totalDuration at 60000 on a 1000 px view,
		// the band is 500 px and the end is startTime plus 30000.
		if (totalDuration < ApiProvider.getVideoWidth()) {
			segmentHeight = viewHeight;
			endTime = totalDuration;
		} else {
			segmentHeight = (int) (ApiProvider.getVideoWidth() / (float) totalDuration * viewHeight);
			endTime = startTime + ApiProvider.getVideoWidth();
		}

		// Each measure pass puts the lines back at progress and segmentHeight.
		startY = viewHeight * progress;
		endY = startY + segmentHeight;

		// The buffer is created once, at the first measured size.
		if (waveBitmap == null) {
			waveBitmap = Bitmap.createBitmap(getMeasuredWidth(), viewHeight, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(waveBitmap);

			bufferRect = new RectF();
		}

		bufferRect.set(0, 0, musicBitmap.getWidth(), viewHeight);
	}

	public void setOnProgressListener(OnProgressListener listener) {
		progressListener = listener;
	}

	public interface OnProgressListener {
		String formatProgressLabel(int start, int end);
	}
}
