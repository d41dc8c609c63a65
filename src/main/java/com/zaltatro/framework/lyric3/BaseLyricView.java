/*
 * Renders time-synced lyrics as a vertical list of cells that scrolls to keep the current line in
 * place, enlarges the playing line and fades lines by their distance from the start offset. Lyric
 * data is turned into one LyricCell per row, each stacked by height so its top and bottom are
 * content coordinates. Those coordinates become view positions through startOffset minus
 * scrollOffset. Play time flows from refreshPlayTime through findPlayingIndex into currentIndex,
 * then into scrollToIndex, which either jumps scrollOffset or animates it with the Scroller that
 * computeScroll advances each frame. onDraw then picks a window of cells from currentIndex, or
 * from the cell under the start offset while scrolling, and draws each one with temporary colour,
 * alpha and scale overrides.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.zaltatro.framework.lyric.ILyricView;
import com.zaltatro.framework.lyric.LyricConstants;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.model.type.LyricType;
import com.zaltatro.framework.lyric2.ILyricViewHost;
import com.zaltatro.framework.lyric2.util.paint.PaintUtil;
import com.zaltatro.framework.lyric3.cell.CellHeader;
import com.zaltatro.framework.lyric3.cell.CellRect;
import com.zaltatro.framework.lyric3.cell.LyricCell;
import com.zaltatro.framework.lyric3.drawer.CellDrawer;
import com.zaltatro.framework.lyric3.helper.DefaultLyricCellHelper;
import com.zaltatro.framework.lyric3.helper.LyricCellHelper;
import com.zaltatro.framework.lyric3.mode.RenderMode;
import com.zaltatro.framework.lyric3.mode.StartOffsetMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells are measured only once the view has a width, so cells built before the first onLayout get
 * their bounds there, and cells built later are measured at once in rebuildCells.
 */
public class BaseLyricView extends View implements ILyricView, ILyricViewHost {
    /**
     * Message codes for messageHandler; only the seeking, fling-start and fling-clear codes have a
     * case, and any other code is ignored.
     */
    public final int msgClearSeeking = 291;
	public final int msgStartFling = 292;
	public final int msgUnused = 293;
	public final int msgClearFling = 294;
	public final int msgReserved = 295;
	protected boolean hasLyric;
	protected LyricData lyricData;
	protected long currentPlayTime;
	protected float startOffset;
	protected float customStartOffset;
	/**
	 * Content y coordinate that sits at startOffset on screen; a cell is drawn at startOffset +
	 * cell top - scrollOffset.
	 */
	protected float scrollOffset;
	/**
	 * Keyed by row index 0..n-1, so size()-1 is the last row and get(i) is row i.
	 */
	protected SparseArray<LyricCell> cellViews;
	protected StartOffsetMode startOffsetMode;
	/**
	 * currentIndex is the line found for the play time and may be -1 between lines; playingIndex
	 * is the line being scaled up and is -1 when playCellBig is off.
	 */
	protected int focusIndex;
	protected int playingIndex;
	protected int currentIndex;
	/**
	 * Both -1 means the drawn rows are not limited; otherwise clampDrawRange keeps drawing inside
	 * this index range.
	 */
	protected int rangeStart;
	protected int rangeEnd;
	protected int lastCellIndex;
	protected int firstCellIndex;
	/**
	 * Time window turned into rangeStart/rangeEnd by rebuildCells; both stay -1 from init unless
	 * set elsewhere, which leaves the range untouched.
	 */
	protected long startTime;
	protected long endTime;
	protected boolean animating;
	protected boolean inTouch;
	protected int visibleStartIndex;
	protected int firstDrawIndex;
	protected int lastDrawIndex;
	protected boolean playCellBig;
	public final int scrollDuration = 500;
	public final int fastScrollDuration = 60;
	protected boolean fastScroll;
	protected boolean showHighLightPlayColor;
	protected boolean needRender;
	protected boolean needScrollAnimation;
	protected boolean needScrollTop;
	protected boolean needRenderInTouch;
	protected int playFrontColor;
	protected int notPlayColor;
	protected int playedColor;
	protected int highLightPlayColor;
	protected boolean seeking;
	protected boolean dragging;
	protected boolean showPlayedColor;
	protected boolean fadeMode;
	protected CellDrawer customDrawer;
	protected Paint paint;
	protected String defaultMsg;
	protected int defaultMsgColor;
	protected boolean flinging;
	protected Scroller scroller;
	public final int scaleDuration = 300;
	public final String emptyMessage = LyricConstants.DEFAULT_MESSAGE;
	private Interpolator interpolator;
	private boolean layoutDone;
	private boolean relayout;
	protected CellHeader cellHeader;
	protected CellRect cellRect;
	protected float textSize;
	protected TextPaint textPaint;
	protected float textHeight;
	private int maxRow;
	private int maxCellLine;
	protected int gravity;
	/**
	 * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * builds the view; delayed messages clear the seeking and flinging flags after their wait.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case msgClearSeeking:
				seeking = false;
				break;
			case msgStartFling:
				// The fling message must carry the target row in its data bundle under the key
				// "cellIndex".
				int cellIndex = msg.getData().getInt("cellIndex");
				setPlayingIndex(cellIndex, true, false, "startFling");
				break;
			case msgClearFling:
				flinging = false;
				break;
			}
		}
	};
	protected KtvScrollListener ktvScrollListener;
	protected LyricCellHelper cellDrawerHelper;
	protected ScrollRunnable scrollTask = new ScrollRunnable();
	protected Matrix matrix;
	protected float rowMargin = 0F;
	protected float cellMargin = 50F;
	/**
	 * The playing line grows to 1.16 times its size, so rebuildCells and onLayout measure it
	 * against width / 1.16 to leave room for the growth.
	 */
	private float fontScale = 1.16F;
	/** 在播放cell的缩放系数 */
	private float scaleFactor = 0;
	/** play cell big scaled timestamp */
	private long drawStartTime;
	protected int pendingIndex;
	protected int screenWidth;
	protected int screenHeight;
	protected LyricType lyricType = LyricType.Origin;
	private boolean scrollToCellLine;
	private boolean scrollToHead;
	private boolean breakLine = true;

	public BaseLyricView(Context context) {
		super(context);
		init();
	}

	public BaseLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void scrollToCurrentLine() {
		// Jumps without animation and only while nothing else moves scrollOffset, so it never
		// fights a running scroll, drag, fling or touch.
		if (isScrollIdle()) {
			// A -1 index between lines is treated as row 0 so there is always a cell to align to.
			int index = currentIndex < 0 ? 0 : currentIndex;
			LyricCell cell = cellViews.get(index);
			if (cell != null) {
				float middleLineOffset = scrollToCellLine ? cell.getLineOffset(currentPlayTime)
						: cell.getTop();
				float tmpOffset = scrollOffset;
				setScrollOffset(middleLineOffset);
				// The listener gets old minus new offset, so a scroll down the lyric gives a
				// negative delta.
				onScrollChanged(tmpOffset - scrollOffset);
			}
		}
	}

	protected boolean isScrollIdle() {
		boolean isIdle = !animating && !dragging && !needScrollTop
				&& !flinging && !inTouch;
		return isIdle;
	}

	/**
	 * Worked MIDDLE case: height 800, textHeight 50, cellMargin 50 gives 400 - 25 - 25 = 350, so a
	 * one-line cell is centred vertically; SECOND places the current line one normal cell height
	 * down.
	 */
	private void updateStartOffset() {
		if (startOffsetMode == StartOffsetMode.FIRST) {
			startOffset = getLyricPaddingTop() + 0;

		} else if (startOffsetMode == StartOffsetMode.SECOND) {
			startOffset = getNormalCellHeight() + getLyricPaddingTop();

		} else if (startOffsetMode == StartOffsetMode.MIDDLE) {
			// getHeight() / 2 is integer division before it is mixed with floats, so odd heights
			// lose half a pixel.
			startOffset = getHeight() / 2 - textHeight / 2F - cellMargin / 2F
					+ getLyricPaddingTop();
		} else if (startOffsetMode == StartOffsetMode.CUSTOM) {
			startOffset = customStartOffset;
		}
	}
	

	/**
	 * Discards all cells and builds fresh ones, so colours and layout must be applied again after
	 * each call.
	 */
	private void rebuildCells() {
		cellViews.clear();
		if (lyricData != null) {
			String[][] words = lyricData.getWords();
			String[][] translations = lyricData.getTranslateWords();
			String[][] transliterations = lyricData.getTransliterationWords();
			long[] rowDurations = lyricData.getRowDurations();
			long[] rowBeginTimes = lyricData.getRowBeginTimes();
			long[][] wordBeginTimes = lyricData.getWordBeginTimes();
			long[][] wordDurations = lyricData.getWordDurations();
			// Before the first layout the width can be 0 and the padded width negative; the screen
			// width is used then.
			int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			if (maxWidth < 0) {
				maxWidth = screenWidth;
			}

			float playWidth = playCellBig ? maxWidth / fontScale : maxWidth;

			float y = 0;
			for (int i = 0; i < words.length; i++) {
				String[] line = words[i];
				// Translation and transliteration arrays may be absent or shorter than the words;
				// missing rows get null.
				String[] subLine = translations != null && i < translations.length ? translations[i] : null;
				String[] transLine = transliterations != null && i < transliterations.length ? transliterations[i] : null;
				// Each cell gets the next row's begin time as its upper bound, and the last row
				// gets Long.MAX_VALUE.
				LyricCell lyricCell = new LyricCell(line, subLine, transLine,
						rowDurations[i], rowBeginTimes[i], i < words.length - 1 ? rowBeginTimes[i + 1] : Long.MAX_VALUE,
						wordBeginTimes[i], wordDurations[i], textPaint, lyricType);
				lyricCell.index = i;
				lyricCell.drawHelper = cellDrawerHelper;
				lyricCell.multiLine = isMultiLine();
				cellViews.put(i, lyricCell);
				// Without a layout the cells have no bounds yet; onLayout measures and stacks them
				// later.
				if (layoutDone) {
					lyricCell.measure(cellMargin / 2, cellMargin / 2,
							rowMargin, playWidth, maxWidth, getWidth());
					float top = y;
					y += lyricCell.getHeight();
					// Cells are stacked edge to edge: each top is the sum of all earlier heights,
					// e.g. heights 100, 150 give bounds 0-100 and 100-250.
					lyricCell.setBounds(top, y);
				}

			}

			// A window of 0 to Long.MAX_VALUE means the whole song, so the range is cleared; any
			// other window where both ends are set is mapped to row indices.
			if (endTime == Long.MAX_VALUE && startTime == 0) {
				setRange(-1, -1);
			} else if (endTime != -1 && startTime != -1) {
				setRange(findStartIndex(startTime), findNearestIndex(endTime));
			}
		}
	}
	
	

	/**
	 * Re-runs the colour setters so freshly built cells get the stored colours, since new cells do
	 * not inherit them.
	 */
	private void applyColors() {
		setPlayFrontColor(playFrontColor);
		setPlayedColor(playedColor);
		setNotPlayColor(notPlayColor);
	}

	/** Called after the cells have been laid out again. */
	protected void onCellsChanged() {

	}

	/**
	 * 画歌词头部
	 * 
	 * @param canvas
	 */
	private void drawCellHeader(Canvas canvas, float y) {
		if (hasHeader()) {
			// The header is drawn above the first drawn cell, ending at that cell's top.
			cellHeader.draw(canvas, y - cellHeader.getHeight(), this);
		}
	}

	private void drawColorRect(Canvas canvas, float left, float top,
			float right, float bottom, int rectRGB) {
		paint.setColor(rectRGB);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	/**
	 * 缩放歌词
	 * 
	 * @param cell
	 * @param pivotX
	 * @param pivotY
	 * @param factor
	 */
	private void scaleCell(LyricCell cell, float pivotX, float pivotY,
			float factor) {
		// The scale is capped so the enlarged text never gets taller than its cell: text height 50
		// in a 55-high cell gives 55 / 50 = 1.1 instead of 1.16.
		scaleFactor = fontScale;
		if (cell.getTextHeight() * scaleFactor > cell.getHeight()) {
			scaleFactor = cell.getHeight() / cell.getTextHeight();
		}
		matrix.reset();
		// Moves the pivot to the origin, scales, then moves it back, so the cell grows around the
		// pivot.
		matrix.preTranslate(-pivotX, -pivotY);
		// factor blends from no scale to full scale: with scaleFactor 1.16 and factor 0.5 the
		// scale is 1 + 0.16 * 0.5 = 1.08.
		matrix.postScale(1 + (scaleFactor - 1) * factor,
				1 + (scaleFactor - 1) * factor);
		matrix.postTranslate(pivotX, pivotY);
	}

	/**
	 * 计算歌词绘制透明度
	 * 
	 * @param cellOffset
	 */
	private int calcFadeAlpha(float cellOffset) {
		// Alpha drops linearly with distance: in an 800 px view a cell 200 px away gets 255 * 0.75
		// = 191.
		return (int) (255 * (1 - Math.abs(cellOffset) / getHeight()));
	}

	/**
	 * 画歌词框
	 * 
	 * @param canvas
	 */
	private void drawCellRect(Canvas canvas) {
		if (hasCellRect()) {
			// cellRect.getTop() is a content coordinate and is mapped to view y the same way as
			// the cells.
			float dividerY = cellRect.getTop() + startOffset - scrollOffset;
			cellRect.draw(canvas, getPaddingLeft(), dividerY,
					getWidth() - getPaddingLeft() - getPaddingRight(), paint);
		}
	}

	/**
	 * 画所有歌词
	 * 
	 * @param canvas
	 */
	private void drawCells(Canvas canvas) {
		textPaint.setTextAlign(Paint.Align.LEFT);
		// Height of all rows above the first drawn one. With firstDrawIndex 0 the end index is -1,
		// the missing cell makes the result 0; with firstDrawIndex 1 it is row 0's bottom.
		float offset = getCellRangeHeight(0, firstDrawIndex - 1);

		float y = startOffset + offset - scrollOffset;
		drawCellHeader(canvas, y);
		for (int i = firstDrawIndex; i <= lastDrawIndex; i++) {
			// Each cell runs between save and restore, so the scale matrix and any paint changes
			// for the playing line affect only that cell.
			canvas.save();
			LyricCell lyricCell = cellViews.get(i);
			if (lyricCell != null) {
				boolean isHightLightPlayCell = false;
				if (i == currentIndex) {
					isHightLightPlayCell = true;
				}
				if (playingIndex == i && playCellBig) {
					// Scale progress is the time since drawStartTime over 300 ms, clamped to 0..1.
					// When drawStartTime is 0 the ratio clamps to 1 at once, so the line appears
					// at full size without growing.
					float ratio = ((getDrawingTime() - drawStartTime) * 1F / scaleDuration);
					ratio = ratio >= 1 ? 1 : ratio;
					ratio = ratio <= 0 ? 0 : ratio;
					ratio = interpolator.getInterpolation(ratio);
					// The pivot is the cell's vertical centre, and its x follows the gravity: the
					// view centre, the left padding edge or the right padding edge; any other
					// gravity leaves the matrix as it was.
					if (gravity == Gravity.CENTER) {
						scaleCell(lyricCell, getWidth() / 2,
								startOffset + offset - scrollOffset+ lyricCell.getHeight() / 2, ratio);

					} else if (gravity == Gravity.LEFT) {
						scaleCell(lyricCell, getPaddingLeft(), startOffset + offset
								- scrollOffset + lyricCell.getHeight() / 2, ratio);

					} else if (gravity == Gravity.RIGHT) {
						scaleCell(lyricCell, getWidth() - getPaddingRight(),
								startOffset + offset - scrollOffset
										+ lyricCell.getHeight() / 2, ratio);

					}
					canvas.concat(matrix);
				}
				y = startOffset + offset - scrollOffset;
				/** 是否绘制额外背景 */
				if (lyricCell.drawBackground) {
					drawColorRect(canvas, getPaddingLeft(), y,
							getWidth() - getPaddingRight(),
							y + lyricCell.getHeight(), lyricCell.backgroundColor);
				}
				// Cell colours are fields shared with other draws, so each override here is undone
				// after drawCell.
				if (isHightLightPlayCell && showHighLightPlayColor
						&& !isInTouch()) {
					lyricCell.notPlayColor = highLightPlayColor;
				}
				if (isCustomColorEnabled()) {
					lyricCell.playedColor = getCellPlayedColor(lyricCell);
					lyricCell.notPlayColor = getCellNotPlayColor(lyricCell);
					lyricCell.playFrontColor = getCellPlayColor(lyricCell);
				}
				/** 是否绘制透明度 */
				if (fadeMode) {
					// Distance is taken from the start offset (offset - scrollOffset), so the line
					// at the start offset is fully opaque.
					lyricCell.alpha = calcFadeAlpha(offset - scrollOffset);
				}
				updateRenderMode(lyricCell);
				drawCell(canvas, lyricCell, y, isHightLightPlayCell);
				if (isCustomColorEnabled()) {
					lyricCell.playedColor = playedColor;
					lyricCell.notPlayColor = notPlayColor;
					lyricCell.playFrontColor = playFrontColor;
				}
				/** 复位被修改的绘制参数 */
				if (fadeMode) {
					lyricCell.alpha = 255;
                    // Fading may have changed the shared text paint's alpha, so it is put back to
                    // opaque for later draws.
                    getPen().setAlpha(255);
				}
				if (isHightLightPlayCell && showHighLightPlayColor
						&& !isInTouch()) {
					lyricCell.notPlayColor = notPlayColor;
				}
				if (lyricCell.drawForeground) {
					drawColorRect(canvas, getPaddingLeft(), y,
							getWidth() - getPaddingRight(),
							y + lyricCell.getHeight(), lyricCell.foregroundColor);
				}
				canvas.restore();
				// Called after restore, so the extra drawing is not scaled with the playing line.
				drawCellExtra(canvas, lyricCell,startOffset + offset - scrollOffset);
				// offset walks down the stack so each cell's y is the sum of the heights above it;
				// null cells add nothing.
				offset += lyricCell.getHeight();
			}
		}

	}

	private void setInternalLyricData(LyricData lyricData) {
		this.lyricData = lyricData;
		hasLyric = true;
		// Cells must exist before applyColors, because the colour setters only reach cells already
		// in cellViews.
		rebuildCells();
		applyColors();
		if (layoutDone) {
			onCellsChanged();
		}
		// The first and last indices span every row of the new data; with no rows lastCellIndex
		// becomes -1.
		firstCellIndex = 0;
		lastCellIndex = cellViews.size() - 1;

	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#ff2312"));
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(Color.WHITE);
		playFrontColor = Color.parseColor("#ff2312");
		notPlayColor = Color.parseColor("#23ddee");
		playedColor = Color.parseColor("#e3eedd");
		defaultMsgColor = Color.WHITE;
		animating = false;
		inTouch = false;
		hasLyric = false;
		fastScroll = false;
		playCellBig = true;
		needRender = true;
		needRenderInTouch = false;
		showPlayedColor = false;
		seeking = false;
		needScrollAnimation = true;
		showHighLightPlayColor = false;
		needScrollTop = false;
		fadeMode = true;
		flinging = false;
		textSize = 42F;
		defaultMsg = emptyMessage;
		focusIndex = -1;
		playingIndex = 0;
		rangeStart = -1;
		rangeEnd = -1;
		maxRow = -1;
		maxCellLine = -1;
		firstCellIndex = -1;
		lastCellIndex = -1;
		startTime = -1;
		endTime = -1;
		gravity = Gravity.CENTER;
		textPaint.setTextSize(textSize);
		textHeight = PaintUtil.getTextHeight(textPaint);
		cellViews = new SparseArray<>();
		interpolator = new DecelerateInterpolator();
		// The Scroller shares the decelerating interpolator with the grow animation, so scrolls
		// slow down at the end.
		scroller = new Scroller(getContext(), interpolator);
		cellDrawerHelper = new DefaultLyricCellHelper();
		cellRect = new CellRect();
		matrix = new Matrix();
		startOffsetMode = StartOffsetMode.SECOND;
		// If the display lookup fails, the width falls back to 480 and the height stays 0.
		try {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
		} catch (Exception e) {
			screenWidth = 480;
		}

	}

	/**
	 * Walks the stacked cells and returns the row whose on-screen span holds y; above the first
	 * cell gives 0 and below the last gives the last row.
	 */
	public int findCellIndexAtY(float x, float y) {
		int last = cellViews.size() - 1;
		if (y < startOffset - scrollOffset) {
			return 0;
		}

		float aY = 0;

		for (int i = 0; i < cellViews.size(); i++) {
			LyricCell cell = cellViews.get(i);
			if (startOffset + aY - scrollOffset <= y
					&& y < cell.getHeight() + aY + startOffset - scrollOffset) {
				return i;
			}
			aY += cell.getHeight();
		}
		return last;
	}

	/**
	 * Walks up from startIndex, taking each cell's height from the space above the start offset;
	 * the row where that space has gone below zero is returned. With offset 100, 60-high cells and
	 * start 5, the space goes 100, 40, -20, so row 3 is returned. If it never goes below zero, the
	 * result is 0.
	 */
	protected int findVisibleStart(int startIndex) {
		int start = 0;
		float vStart = startOffset;

		// A zero start offset leaves no room above the current line, so drawing starts at the line
		// itself.
		if (startOffset != 0) {
			if (startIndex < 0) {
				startIndex = 0;
			}
			for (int i = startIndex; i > 0; --i) {

				if (vStart < 0) {
					start = i;
					break;
				}
				vStart -= cellViews.get(i).getHeight();
			}
		} else {
			if (startIndex < 0) {
				startIndex = 0;
			}
			start = startIndex;
		}

		return start;
	}

	/**
	 * Notifies the listener first, then the subclass hook, with the same old-minus-new delta.
	 */
	public void onScrollChanged(float deltaOffset) {
		if (ktvScrollListener != null) {
			ktvScrollListener.onScroll(deltaOffset);
		}
		onScrollOffsetChanged(deltaOffset);
	}

	/**
	 * Without animation, offset is an absolute scroll position; with animation it is a delta from
	 * the current position, handed to the Scroller as dy.
	 */
	public void scrollToOffset(float offset, boolean animated) {
		if (!flinging) {
			if (!animated) {
				float tmpOffset = scrollOffset;
				setScrollOffset(offset);
				onScrollChanged(tmpOffset - scrollOffset);
				refresh();

			} else if (offset != 0) {
				// While a scroll runs, new animated requests are dropped unless fastScroll is on,
				// in which case the running scroll is aborted and replaced.
				if (!animating || fastScroll) {
					if (!scroller.isFinished()) {
						animating = false;
						startOffset = scroller.getFinalY();
						scroller.abortAnimation();
					}
					animating = true;
					// Scroller works in ints, so fractional offsets and deltas are truncated.
					scroller.startScroll(0, (int) scrollOffset, 0, (int) offset,
							fastScroll ? fastScrollDuration : scrollDuration);
					refresh();
				}
			}
		}
	}

	public void setRange(int start, int end) {
		rangeStart = start;
		rangeEnd = end;
	}

	/**
	 * Redraw a part of this view
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void invalidateRect(int left, int top, int right, int bottom) {
		// invalidate must run on the UI thread; from other threads the postInvalidate form is
		// used.
		if (isMainThread()) {
			invalidate(left, top, right, bottom);
		} else {
			postInvalidate(left, top, right, bottom);
		}
	}

	/**
	 * Set a new playIndex if playCellBig is true
	 * 
	 * @param index
	 * @param usePlayTime
	 * @param refresh
	 */
	public void setPlayingIndex(int index, boolean usePlayTime, boolean refresh,
			String tag) {
		// With playCellBig off no line is enlarged, so the index is parked at -1.
		if (!playCellBig) {
			playingIndex = -1;
		} else {
			// Calling again with the same index does not restart the grow animation unless refresh
			// is set.
			if (refresh || playingIndex != index) {
				playingIndex = index;
				if (usePlayTime) {
					drawStartTime = getDrawingTime();
				} else {
					drawStartTime = 0;
				}
			}
		}
	}

	@Override
	public void refreshPlayTime(long currentPlayTime) {
		// While seeking, play-time updates are ignored so the seek position is not overwritten
		// until msgClearSeeking arrives.
		if (!hasLyric || lyricData == null || seeking) {
			return;
		}

		int cellCount = cellViews.size();
		if (cellCount <= 0) {
			return;
		}

		this.currentPlayTime = currentPlayTime;
		int index = findPlayingIndex(currentPlayTime);
		// During a scroll animation, touch or drag the view is not redrawn or scrolled here, but
		// currentIndex still follows the time.
		if (!animating && !inTouch && !dragging) {
			if (currentIndex >= 0 && currentIndex == index) {
				int sdkint=Build.VERSION.SDK_INT;
				// Below Lollipop the whole view is redrawn; from Lollipop on an unchanged line
				// only its own rectangle is invalidated.
				if(sdkint<android.os.Build.VERSION_CODES.LOLLIPOP){
					refresh();
				}else{
					/** if line not change,only refresh playing cell */
					LyricCell cell = cellViews.get(index);
					// Converts the cell's content top to view y with the same startOffset -
					// scrollOffset mapping used in drawing.
					int top = (int) (cell.getTop() + startOffset - scrollOffset);
					int bottom = (int) (top + cell.getHeight());
					invalidateRect(0, top, getWidth(), bottom);
				}

			} else {
				refresh();
			}
			prepareCell(index);

		}
		currentIndex = index;
	}

	/**
	 * Sets the time and line at once, then blocks refreshPlayTime for duration ms; removing a
	 * pending clear first means repeated seeks extend the block instead of ending early.
	 */
	public void seekTo(long playTime, long duration) {
		if (playTime < 0) {
			throw new IllegalArgumentException(
					"currentPlayTime can not be below 0");
		}
		this.currentPlayTime = playTime;
		currentIndex = findPlayingIndex(currentPlayTime);
		seeking = true;
		messageHandler.removeMessages(msgClearSeeking);
		messageHandler
				.sendEmptyMessageDelayed(msgClearSeeking, duration);

	}

	protected void onPlayTimeSet(long currentPlayTime, boolean forceRedraw) {

	}

	/**
	 * 绘制默认消息占位文字
	 * 
	 * @param canvas
	 */
	protected void drawDefaultMessage(Canvas canvas) {
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(defaultMsgColor);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		if (fontMetrics != null) {
			// Subtracting half of ascent + descent (ascent is negative) puts the text's visual
			// centre on the view's centre.
			canvas.drawText(defaultMsg, getWidth() / 2, getHeight() / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2, textPaint);
		}
	}
	
	/** Extra drawing hook for subclasses, called after a cell is drawn. */
	public void drawCellExtra(Canvas canvas, LyricCell cell,float y) {
	}

	/**
	 * Chooses the cell drawing routine by its render mode; CUSTOM passes the drawer set through
	 * setDrawer, and unknown modes fall back to normal drawing.
	 */
	protected void drawCell(Canvas canvas, LyricCell cell, float y,boolean isHightLightPlayCell) {

		switch (cell.renderMode) {
		case NORMAL:
			cell.drawNormal(canvas, getPaddingLeft(), getPaddingRight(), y, currentPlayTime,
					this,isHightLightPlayCell);
			break;
		case MARQUEE:
			cell.drawMarquee(canvas, getPaddingLeft(), getPaddingRight(), y, currentPlayTime,
					this,isHightLightPlayCell);
			break;
		case CUSTOM:
			cell.drawCustom(canvas, getPaddingLeft(), getPaddingRight(), y, currentPlayTime,
					this,isHightLightPlayCell, customDrawer);
			break;
		default:
			cell.drawNormal(canvas, getPaddingLeft(), getPaddingRight(), y, currentPlayTime, this,isHightLightPlayCell);
			break;
		}
	}

	/** Drawing hook for subclasses; empty by default. */
	public void drawCellHook(Canvas canvas, LyricCell cell,int leftPadding, int rightPadding,
			float y, float offset) {

	}

	/**
	 * Multi-line views draw wrapped lines normally; single-line views use the marquee routine.
	 * isMultiLine returns true here, so this class always uses NORMAL.
	 */
	protected void updateRenderMode(LyricCell cell) {
		if (isMultiLine()) {
			cell.renderMode = RenderMode.NORMAL;
		} else {
			cell.renderMode = RenderMode.MARQUEE;
		}
	}

	protected boolean isNeedScrollAnimation() {
		return needScrollAnimation;
	}

	/**
	 * Returns the span from the start cell's top to the end cell's bottom; end 0 is read as just
	 * row 0's bottom, and a missing start or end cell gives 0.
	 */
	public float getCellRangeHeight(int start, int end) {
		float height = 0;
		if (end == 0) {
			height = cellViews.get(0).getBottom();
		} else {
			LyricCell startCell = cellViews.get(start);
			LyricCell endCell = cellViews.get(end);
            if (startCell == null || endCell == null) {
                return 0;
            }
            height = endCell.getBottom()- startCell.getTop();
		}
		return height;
	}

	/**
	 * Adds cell heights below the start offset until the view bottom is reached. With height 400,
	 * offset 100 and 60-high cells, the total hits 400 after five cells, so startIndex + 5 is
	 * returned; if it is never reached, the last row is returned.
	 */
	protected int findEndIndex(int startIndex) {
		int last = cellViews.size() - 1;
		float vEnd = startOffset;
		if (startIndex < 0) {
			startIndex = 0;
		}
		for (int i = startIndex; i < cellViews.size(); i++) {
			if (vEnd >= getHeight()) {
				return i;
			}
			vEnd = cellViews.get(i).getHeight() + vEnd;
		}
		return last;
	}

	protected int getCellNotPlayColor(LyricCell cell) {
		return notPlayColor;
	}

	protected void onScrollOffsetChanged(float deltaOffset) {

	}

	/**
	 * Only a real size change does anything; with forceUpdate false the cells are rebuilt,
	 * recoloured and realigned, while with forceUpdate true only the paint, text height and header
	 * are updated.
	 */
	public void updateTextSize(float textSize, boolean forceUpdate) {
		if (this.textSize != textSize) {
			textPaint.setTextSize(textSize);
			textHeight = PaintUtil.getTextHeight(textPaint);
			this.textSize = textSize;
			if (cellHeader != null) {
				cellHeader.setTextSize(this.textSize);
			}
			if (!forceUpdate) {
				rebuildCells();
				applyColors();
				scrollToCurrentLine();
				return;
			}
		}
	}

	protected void onCellLocated(long time) {
	}

	protected void drawLyric(Canvas canvas) {
		// While nothing is scrolling, the draw window is centred on the current line and the start
		// offset follows the mode.
		if (!animating && !dragging && !needScrollTop) {
			updateStartOffset();
			firstDrawIndex = findVisibleStart(currentIndex);
			lastDrawIndex = findEndIndex(currentIndex);
		}
		// Runs on every draw so the current line snaps into place as soon as the view is idle.
		scrollToCurrentLine();
		/** scale back a bigger cell */
		if (!inTouch && !needScrollTop) {
			scaleBigIfNeed();
		}
		/** When scrolling or inTouch,visible index change */
		if (inTouch || needScrollTop || animating || dragging || flinging) {
			visibleStartIndex = findCellIndexAtY(0, startOffset);

			firstDrawIndex = findVisibleStart(visibleStartIndex);
			lastDrawIndex = findEndIndex(visibleStartIndex);
		}
		clampDrawRange();
		drawCellRect(canvas);
		drawCells(canvas);

	}

	/**
	 * reset playIndex to currentIndex,avoid currentIndex change and draw a big
	 * cell
	 */
	private void scaleBigIfNeed() {
		// Keeps the enlarged line in step with the current line; a change restarts the grow
		// animation from the drawing time.
		if (playCellBig && playingIndex != currentIndex) {
			setPlayingIndex(currentIndex, true, false, "scaleBigIfNeed");
		}
	}

	@Override
	public boolean isMultiLine() {
		return true;
	}

	/**
	 * The range limit only narrows the window; maxRow then sets the end outright, e.g.
	 * currentIndex 4 and maxRow 3 give lastDrawIndex 6.
	 */
	private void clampDrawRange() {
		if (rangeEnd != -1 && rangeStart != -1) {

			if (firstDrawIndex < rangeStart) {
				firstDrawIndex = rangeStart;
			}
			if (lastDrawIndex > rangeEnd) {
				lastDrawIndex = rangeEnd;
			}
		}
		if (maxRow != -1) {

			lastDrawIndex = currentIndex + maxRow - 1;
		}
	}

	private boolean hasHeader() {
		return cellHeader != null && cellHeader.getHeight() > 0;
	}

	/**
	 * Searches forward from the current line, then backward, for a row with start <= time < end,
	 * so steady playback usually finds the answer in one step.
	 */
	public int findPlayingIndex(long playTime) {
		int start = 0;
		int end = 0;
		int index = 0;
		if (currentIndex < 0) {
			start = 0;
		} else {
			start = currentIndex;
		}
		if (start >= cellViews.size()) {
			start = cellViews.size() - 1;
		}
		// No cells, or a time at or before the first line's start, gives row 0.
		if (cellViews.size() == 0 || playTime <= cellViews.get(0).getStartTime()) {
			return index;
		}
		end = cellViews.size();
		index = start;
		for (int i = index; i < end; i++) {
			LyricCell cell = cellViews.get(i);
			if ((null != cell) && (cell.getStartTime() <= playTime)
					&& (playTime < cell.getEndTime())) {
				index = i;
				return index;
			}
		}
		// Past the last row's next start time the last row is returned; otherwise the backward
		// search runs and gives -1 if the time falls in a gap between lines.
		if (playTime >= cellViews.get(cellViews.size() - 1).getNextStartTime()) {
			index = cellViews.size() - 1;
		} else {
			end = -1;
			index = -1;
			for (int i = start; i > end; i--) {
				LyricCell cell = cellViews.get(i);
				if ((null != cell) && (cell.getStartTime() <= playTime)
						&& (playTime < cell.getEndTime())) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	protected int getCellPlayColor(LyricCell cell) {
		return playFrontColor;
	}

	@Override
	public void requestRedraw() {

		refresh();
	}

	protected void prepareCell(int index) {
		scrollToIndex(index);
		
	}

	/**
	 * Scrolls by the delta from the current offset to the cell's top, or to the line for the play
	 * time when scrollToCellLine is set.
	 */
	protected void scrollToIndex(int index) {
		LyricCell cell = cellViews.get(index);
		if (cell != null) {
			float middleLineOffset = scrollToCellLine ? cell.getLineOffset(currentPlayTime)
					: cell.getTop();
			onCellLocated(cell.getStartTime());
			// Only lines lasting more than 500, in the play-time unit, are scrolled to; shorter
			// lines leave the scroll where it is.
			if (cell.getDuration() > 500) {
				scrollToOffset(middleLineOffset - scrollOffset,
						isNeedScrollAnimation());
			}
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (animating) {
			scroller.computeScrollOffset();
			float tmpOffset = scrollOffset;
			if (scroller.isFinished()) {
				animating = false;
				setScrollOffset(scroller.getCurrY());
			} else {
				animating = true;
				setScrollOffset(scroller.getCurrY());
			}
			onScrollChanged(tmpOffset - scrollOffset);
			ViewCompat.postInvalidateOnAnimation(this);
		}
		// A pending scroll-to-top task runs only once no animation is left, and the flag is
		// cleared first so it runs once.
		if (needScrollTop && !animating) {
			needScrollTop = false;
			if (scrollTask != null) {
				scrollTask.run();
			}
		}

	}

	/**
	 * Picks the first row that starts before the time and has not yet reached its end or the next
	 * row's start; if none matches, it falls back to row 0, or to the last row when the time is
	 * past the last row's next start.
	 */
	public int findNearestIndex(long playTime) {
		int start = 0;
		int end = 0;
		int index = 0;
		if (cellViews.size() <= 0) {
			return -1;
		}
		end = cellViews.size();
		index = start;
		boolean suc = false;
		for (int n = index; n < end; n++) {
			LyricCell cell = cellViews.get(n);
			if (cell.getStartTime() < playTime
					&& (playTime <= cell.getEndTime() || playTime <= cell.getNextStartTime())) {
				index = n;
				suc = true;
				break;
			}
		}
		if (!suc) {
			if (playTime > cellViews.get(0).getStartTime()) {
				index = start;
			} else {
				index = 0;
			}
			if (playTime >= cellViews.get(cellViews.size() - 1).getNextStartTime()) {
				index = cellViews.size() - 1;
			}
		}
		return index;
	}

	/**
	 * Matches only a row whose start time equals the time exactly; otherwise it uses the same
	 * fallback as findNearestIndex. No cells give -1.
	 */
	public int findStartIndex(long playTime) {
		int start = 0;
		int end = 0;
		int index = 0;
		if (cellViews.size() <= 0) {
			return -1;
		}
		end = cellViews.size();
		index = start;
		boolean suc = false;
		for (int n = index; n < end; n++) {
			LyricCell cell = cellViews.get(n);
			if (cell.getStartTime() == playTime
					&& playTime < cell.getNextStartTime()) {
				index = n;
				suc = true;
				break;
			}
		}
		if (!suc) {
			if (playTime > cellViews.get(0).getStartTime()) {
				index = start;
			} else {
				index = 0;
			}
			if (playTime >= cellViews.get(cellViews.size() - 1).getNextStartTime()) {
				index = cellViews.size() - 1;
			}
		}
		return index;
	}

	protected int getCellPlayedColor(LyricCell cell) {
		return playedColor;
	}

	protected boolean isCustomColorEnabled() {
		return false;
	}

	public boolean isBreakLine() {
		return breakLine;
	}

	public void setBreakLine(boolean breakLine) {
		this.breakLine = breakLine;
	}

	public void setCellHeader(CellHeader cellHeader) {
		this.cellHeader = cellHeader;
	}

	public void setDrawer(CellDrawer drawer) {
		customDrawer = drawer;
	}

	public boolean hasCellRect() {
		return cellRect != null && cellRect.getHeight() > 0 && cellRect.visible;
	}

	@Override
	public float getRowHeight() {
		return 0;
	}

	@Override
	public float getContentWidth() {
		return 0;
	}

	public SparseArray<LyricCell> getAllCellView() {
		return cellViews;
	}

	@Override
	public LyricData getLyricData() {
		return lyricData;
	}

	@Override
	public Paint getPen() {
		return textPaint;
	}

	public int getCellViewCount() {
		return cellViews.size();
	}

	public float getCellMargin() {
		return cellMargin;
	}

	public float getRowMargin() {
		return rowMargin;
	}

	public float getFontScale() {
		return fontScale;
	}

	public int getGravity() {
		return gravity;
	}

	public String getCurrentLyrics() {
		return null;
	}

	public void refresh() {
		if (this.isMainThread()) {
			this.invalidate();
		} else {
			this.postInvalidate();
		}

	}

	public int getLyricPaddingTop() {
		return 0;
	}

	@Override
	public float getTextSize() {
		return textSize;
	}

	public void clearLyricData() {
		hasLyric = false;
		lyricData = null;
		refresh();
	}

	public boolean isInTouch() {
		return inTouch;
	}

	/**
	 * True only while touched and when rendering in touch has not been enabled through
	 * needRenderInTouch.
	 */
	public boolean isRenderInTouch() {
		if (needRenderInTouch) {
			return false;
		} else {
			return inTouch;
		}
	}

	public boolean isNotRenderInTouch() {
		return !isRenderInTouch();
	}

	public boolean isNeedRender() {
		return needRender;
	}

	public boolean isShowPlayedColor() {
		return this.showPlayedColor;
	}

	public boolean isFadeMode() {
		return fadeMode;
	}

	public float getCellRectHeight() {
		return cellRect.getHeight();
	}

	/**
	 * View y of the cell rectangle, using the same mapping as drawCellRect.
	 */
	public float getCellRectLocationInView() {
		return cellRect.getTop() + startOffset - scrollOffset;
	}

	/**
	 * Origin shows one text row per cell; other types add a second row and the row margin. With
	 * textHeight 50, cellMargin 50 and rowMargin 0, that is 100 versus 150.
	 */
	public float getNormalCellHeight() {
		if (lyricType == LyricType.Origin) {
			return textHeight + cellMargin;
		} else {
			return 2 * textHeight + cellMargin + rowMargin;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/** 是否绘制占位符 */
		if (lyricData != null && cellViews.size() > 0) {
			drawLyric(canvas);
		} else {
			drawDefaultMessage(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		/** 重新排版 */
		if ((!layoutDone || relayout) && hasLyric && cellViews.size() > 0) {
			float y = 0;
			float usableWidth = getWidth() - getPaddingLeft()
					- getPaddingRight();
			if (usableWidth < 0) {
				usableWidth = screenWidth;
			}
			float playWidth = playCellBig ? usableWidth / fontScale
					: usableWidth;

			for (int i = 0; i < cellViews.size(); i++) {
				LyricCell lyricCell = cellViews.get(i);
				lyricCell.measure(cellMargin / 2, cellMargin / 2, rowMargin,
						playWidth,
						usableWidth, getWidth());
				float cellTop = y;
				y += lyricCell.getHeight();
				lyricCell.setBounds(cellTop, y);
			}
			onCellsChanged();
		}
		layoutDone = true;
		relayout = false;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Under an AT_MOST height with maxCellLine set, the height fits that many normal cells,
		// with one of them scaled up when the playing line grows. Height 100, three lines and
		// scale 1.16 give 200 + 116 = 316, capped by the available size.
		if ((MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
				&& (maxCellLine > 0)) {
			heightMeasureSpec = MeasureSpec
					.makeMeasureSpec(Math.min(
							(isPlayCellBig() ? (int) (getNormalCellHeight()
									* (maxCellLine - 1) + getNormalCellHeight()
									* fontScale) : (int) (getNormalCellHeight() * maxCellLine)),
							MeasureSpec.getSize(heightMeasureSpec)),
							MeasureSpec.EXACTLY);

			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public boolean isNeedScrollTop() {
		return needScrollTop;
	}

	public boolean isPlayCellBig() {
		return playCellBig;
	}
	

    public int getCurrentIndex() {
        return currentIndex;
    }
	
	/**
	 * set cell height
	 * 
	 * @param cellHeight
	 */
	protected void setCellHeight(float cellHeight) {
		if (hasLyric && cellViews != null) {
			int y = 0;
			for (int i = 0; i < cellViews.size(); i++) {
				LyricCell lyricCell = cellViews.get(i);
				if (lyricCell != null) {
					lyricCell.setCellHeight(cellHeight);
					lyricCell.setBounds(y, y + cellHeight);
					y = (int) (lyricCell.getHeight() + y);
				}
			}
		}
	}

	public void setCellMargin(float cellMargin) {
		this.cellMargin = cellMargin;
	}

	public void setCustomStartOffset(float customStartOffset) {
		this.customStartOffset = customStartOffset;
	}

	public void setDefaultMsg(String newMsg) {
		defaultMsg = newMsg;
	}

	public void setDefaultMsgColor(int defaultMsgColor) {
		this.defaultMsgColor = defaultMsgColor;
	}

	public void setFadeMode(boolean fadeMode) {
		this.fadeMode = fadeMode;
	}

	public void setFastScroll(boolean fastScroll) {
		this.fastScroll = fastScroll;

	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
		if (cellHeader != null) {
			cellHeader.setGravity(gravity);
		}
	}

	public void setHighLightPlayColor(int hightlightColor) {
		highLightPlayColor = hightlightColor;
	}

	/**
	 * A type change alters cell heights, so the start offset is recomputed, the cells are
	 * restacked and the current line is realigned.
	 */
	public void setLanguage(LyricType lanType) {
		if (this.lyricType != lanType) {
			this.lyricType = lanType;
			updateStartOffset();
			if (hasLyric && cellViews != null) {
				float y = 0;
				for (int i = 0; i < cellViews.size(); i++) {
					LyricCell lyricCell = cellViews.get(i);
					if (lyricCell != null) {

						lyricCell.language = lanType;
						lyricCell.updateLanguage();
						float cellBottom = lyricCell.getHeight() + y;
						lyricCell.setBounds(y, cellBottom);
						y = cellBottom;
					}
				}
				scrollToCurrentLine();
				onCellsChanged();

			}
		}
	}

	@Override
	public void setLyricData(LyricData lyricData) {
		setInternalLyricData(lyricData);

	}

	public void setMaxCellLine(int maxLine) {
		maxCellLine = maxLine;
	}

	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}

	public void setNeedRender(boolean needRender) {
		this.needRender = needRender;
	}

	public void setNeedRenderInTouch(boolean render) {
		needRenderInTouch = render;
	}

	public void setNeedScrollAnimation(boolean need) {
		needScrollAnimation = need;
	}

	/**
	 * Stores the colour and pushes it to existing cells; cells built later get it through
	 * applyColors.
	 */
	public void setNotPlayColor(int notPlayColor) {
		this.notPlayColor = notPlayColor;
		if (hasLyric && cellViews != null) {
			for (int i = 0; i < cellViews.size(); i++) {
				LyricCell lyricCell = cellViews.get(i);
				if (lyricCell != null) {
					lyricCell.notPlayColor = notPlayColor;
				}
			}
		}
	}

	public void setOnKtvScrollListener(KtvScrollListener ktvScrollListener) {
		this.ktvScrollListener = ktvScrollListener;
	}

	public void setPlayCellBig(boolean big) {
		playCellBig = big;

	}

	public void setPlayFrontColor(int frontColor) {
		playFrontColor = frontColor;
		if (hasLyric && cellViews != null) {
			for (int i = 0; i < cellViews.size(); i++) {
				LyricCell lyricCell = cellViews.get(i);
				if (lyricCell != null) {
					lyricCell.playFrontColor = frontColor;
				}
			}
		}
	}

	public void setPlayedColor(int playedColor) {
		this.playedColor = playedColor;
		if (hasLyric && cellViews != null) {
			for (int i = 0; i < cellViews.size(); i++) {
				LyricCell lyricCell = cellViews.get(i);
				if (lyricCell != null) {
					lyricCell.playedColor = playedColor;
				}
			}
		}
	}

	public void setRowMargin(float rowMargin) {
		this.rowMargin = rowMargin;

	}

	/**
	 * With scrollToHead on and a header present, any offset at or above the top is pinned to minus
	 * the header height, so the header stays fully visible above row 0. Subclasses can freeze
	 * scrolling through isScrollLocked.
	 */
	protected void setScrollOffset(float offset) {
		if (!isScrollLocked()) {
			if (scrollToHead && offset <= 0 && hasHeader()) {
				offset = -cellHeader.getHeight();
			}
			scrollOffset = offset;
		}
	}

	protected boolean isScrollLocked() {
		return false;
	}

	public void setScrollToCellLine(boolean scrollToCellLine) {
		this.scrollToCellLine = scrollToCellLine;

	}

	public void setScrollToHead(boolean isScrollHead) {
		scrollToHead = isScrollHead;

	}

	@Override
	public void release() {
	}

	public void setShowHighLightPlayColor(boolean show) {
		showHighLightPlayColor = show;
	}

	public void setShowPlayedColor(boolean showPlayedColor) {
		this.showPlayedColor = showPlayedColor;
	}

	/**
	 * The offset is recomputed at once, and again on each idle draw.
	 */
	public void setStartOffsetMode(StartOffsetMode mode) {
		startOffsetMode = mode;
		updateStartOffset();
	}

	public void setTextSize(float textSize) {
		updateTextSize(textSize, true);
	}

	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Origin is always offered; the other types are added only when the data holds their word
	 * arrays.
	 */
	public List<LyricType> getCanUseType() {
		List<LyricType> list = new ArrayList<LyricType>(3);
		list.add(LyricType.Origin);
		if (lyricData != null) {
			if (lyricData.getTranslateWords() != null) {
				list.add(LyricType.Translation);
			}
			if (lyricData.getTransliterationWords() != null) {
				list.add(LyricType.Transliteration);
			}
		}
		return list;
	}

	/**
	 * callback when the lyric scroll offset changes.
	 */
	public interface KtvScrollListener {
		void onScroll(float scrollHeight);
	}

	/**
	 * computeScroll runs it once a scroll-to-top finishes; it reports the stored cell's start time
	 * as a forced play-time update, and does nothing when no cell is set.
	 */
	class ScrollRunnable implements Runnable {
		LyricCell cell;

		@Override
		public void run() {
			if (cell != null) {
				onPlayTimeSet(cell.getStartTime(), true);
			}
		}

	}
}
