/*
 * Draws a circular record button and turns touches into record start and cancel events for a
 * RecordActionListener. A press or startRecording moves the state from normal to inflate, where a
 * 500 ms ValueAnimator grows the ring while fading it out. If that animation ends while the state
 * is still inflate, the state becomes record and a RingTicker, reposted on the view, rotates an
 * arc and pulses the ring. cancelRecording stops both and returns to normal. onLayout creates the
 * offscreen bitmap and all radii that onDraw and the ticker read, so it must run before the first
 * draw.
 */
package com.dalvatec.record.video.widget;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvatec.record.R;
import com.dalvatec.utils.FormatUtils;
import android.support.v4.content.ContextCompat;

public class RecorderButton extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
  private final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
  private final PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
  private final FloatEvaluator evaluator = new FloatEvaluator();
  /**
   * Both colors come from the same resource, so disabled drawing differs only by the 0.5 alpha set
   * in onDraw.
   */
  private final int color;
  private final int disabledColor;
  private final float density;
  private Paint.FontMetrics fontMetrics;
  private float textWidth;
  /**
   * 最外层圈半径
   */
  private float maxRadius;
  /**
   * 中心点
   */
  private float centerX, centerY;
  private ValueAnimator animator;
  /**
   * Radius of the outer ring: written by the inflate animator (0.8 to 1.0 of maxRadius), then by
   * RingTicker (maxRadius down 3 dp and back).
   */
  private float currentRadius;
  /**
   * Alpha factor during inflate, running from 1 down to 0 with the animator's value.
   */
  private float animFraction;
  /**
   * ARGB bitmap the size of the view; layers are composited here with xfermodes and then copied
   * onto the view canvas.
   */
  private Bitmap bitmap;
  private Canvas bitmapCanvas;
  private String text = "";
  private boolean singleClick;

  /**
   * Goes normal, then inflate, then record; any state other than normal counts as recording.
   */
  private int state = STATE_NORMAL;
  private RecordActionListener recordActionListener;
  private static final int STATE_NORMAL = 0;
  private static final int STATE_INFLATE = 1;
  private static final int STATE_RECORD = 2;
  private long startTime;
  private RingTicker ringTicker;
  /**
   * Start angle in degrees of the 90 degree arc drawn while recording, swept from 0 to 360 by
   * RingTicker.
   */
  private float arcAngle;
  private RectF arcRect;
  private float innerRadius;

  public interface RecordActionListener {
    void onRecordStart();

    void onRecordCancel();
  }

  public RecorderButton(Context context) {
    this(context, null);
  }

  public RecorderButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecorderButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.color = ContextCompat.getColor(getContext(), R.color.dalvatec_HT);
    this.disabledColor = color;
    this.density = getResources().getDisplayMetrics().density;
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(FormatUtils.dpToPx(11.0F));
    textWidth = textPaint.measureText(text);
    fontMetrics = textPaint.getFontMetrics();
  }

  public void cancelPress() {
    cancelRecording(true);
  }

  /**
   * Resets to normal and stops the ticker and animator; needNotify false lets callers reset the
   * button without firing onRecordCancel.
   */
  public void cancelRecording(boolean needNotify) {
    if (ringTicker != null){
      removeCallbacks(ringTicker);
      ringTicker = null;
    }
    // State is set to normal before animator.cancel() because cancelling a ValueAnimator also
    // delivers onAnimationEnd; the STATE_INFLATE check there then sees normal and starts no
    // ticker.
    state = STATE_NORMAL;
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
    invalidate();
    if (recordActionListener != null && needNotify)
      recordActionListener.onRecordCancel();
  }

  public void startPress() {
    startRecording(true);
  }

  /**
   * Starts the inflate animation; with needNotify true, onRecordStart fires right away rather than
   * when the animation ends.
   */
  public void startRecording(boolean needNotify) {
    state = STATE_INFLATE;
    currentRadius = maxRadius * .8f;
    animFraction = 1;
    animator = ValueAnimator.ofFloat(1, 0);
    animator.setDuration(500);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // The fraction runs 0 to 1 while the animated value runs 1 to 0, so the ring grows as it
        // fades. For example, with maxRadius 80 px the radius goes from 64 to 80 px.
        currentRadius = evaluator.evaluate(animation.getAnimatedFraction(), maxRadius * .8f, maxRadius);
        animFraction = (float) animation.getAnimatedValue();
        invalidate();
      }
    });
    animator.addListener(new ValueAnimator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Only an animation that finishes while still inflating enters record, because a cancel
        // has already set the state to normal.
        if (state == STATE_INFLATE) {
          state = STATE_RECORD;
          ringTicker = new RingTicker();
          post(ringTicker);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animator.start();
    if (recordActionListener != null && needNotify)
      recordActionListener.onRecordStart();
  }

  public boolean isSingleClick() {
    return singleClick;
  }

  public boolean isRecording() {
    return state != STATE_NORMAL;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Disabled or single-click mode skips press-and-hold handling and leaves touches to normal
    // View dispatch.
    if (!isEnabled() || isSingleClick())
      return super.dispatchTouchEvent(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        if (!isRecording()) {
          startPress();
          startTime = System.currentTimeMillis();
        } else {
          // On a down while already recording, startTime is zeroed, so the following up always
          // exceeds 500 ms and cancels: tap once to start, tap again to stop.
          startTime = 0;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // An up within 500 ms of the down that started recording does not cancel, so a quick tap
        // keeps recording, while a longer hold ends it on release.
        if (System.currentTimeMillis() - startTime > 500)
          cancelPress();
        break;
    }

    return super.dispatchTouchEvent(event);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // CLEAR wipes the whole offscreen bitmap so nothing from the previous frame remains; this
    // needs bitmapCanvas from onLayout.
    paint.setXfermode(clearMode);
    //清空缓存
    bitmapCanvas.drawPaint(paint);

    paint.setXfermode(srcMode);
    // Recording draws a filled disc at currentRadius. Its interior out to innerRadius is cleared
    // with SRC_IN and a transparent paint, leaving a ring. A 2 dp stroked 90 degree arc is then
    // drawn at arcAngle.
    if (STATE_RECORD == state) {
      paint.setColor(color);
      bitmapCanvas.drawCircle(centerX, centerY, currentRadius, paint);
      paint.setColor(Color.TRANSPARENT);
      paint.setXfermode(srcInMode);
      bitmapCanvas.drawCircle(centerX, centerY, innerRadius, paint);
      paint.setColor(color);
      paint.setXfermode(null);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(2 * density);
      bitmapCanvas.drawArc(arcRect, arcAngle, 90f, false, paint);
      canvas.drawBitmap(bitmap, 0, 0, null);
    } else {
      // Normal and inflate draw a filled disc, a cleared disc 6 dp smaller and a filled disc 8 dp
      // smaller: an outer ring, a 2 dp gap and a center dot. With maxRadius 80 px at density 2 the
      // normal radii are 64, 52 and 48 px.
      float radius = 0, alpha = 1;
      switch (state) {
        case STATE_NORMAL:
          radius = maxRadius * .8f;
          break;
        case STATE_INFLATE:
          radius = currentRadius;
          alpha = animFraction;
          break;
      }
      // Disabled overrides alpha to 0.5, which becomes 127 after the 255 scale, whatever the
      // state.
      if (isEnabled()) {
        paint.setColor(color);
      } else {
        paint.setColor(disabledColor);
        alpha = .5f;
      }
      paint.setAlpha((int) (alpha * 255));
      bitmapCanvas.drawCircle(centerX, centerY, radius, paint);
      paint.setColor(Color.TRANSPARENT);
      paint.setXfermode(srcInMode);
      bitmapCanvas.drawCircle(centerX, centerY, radius - 6 * density, paint);
      if (isEnabled()) {
        paint.setColor(color);
      } else {
        paint.setColor(disabledColor);
        alpha = .5f;
      }
      paint.setXfermode(null);
      paint.setAlpha((int) (alpha * 255));
      bitmapCanvas.drawCircle(centerX, centerY, radius - 8 * density, paint);
      //将bitmap绘制到View的画布上
      canvas.drawBitmap(bitmap, 0, 0, null);
      if (state == STATE_NORMAL) {
        // Centers the ascent-to-descent box vertically, then offsets by the negative ascent to get
        // the baseline. For example, height 200, ascent -20 and descent 5 give (200 - 25) / 2 + 20
        // = 107.5.
        float baseY = (getHeight() - (fontMetrics.descent - fontMetrics.ascent)) / 2 - fontMetrics.ascent;
        canvas.drawText(text, centerX - textWidth / 2, baseY, textPaint);
      }
    }
    // reset clears the xfermode, stroke style and width set above so the next frame starts from a
    // plain fill paint, and anti-aliasing must then be turned back on.
    paint.reset();
    paint.setAntiAlias(true);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    centerX = getWidth() * .5f;
    centerY = getHeight() * .5f;
    if (bitmapCanvas == null) {
      bitmapCanvas = new Canvas();
    }
    // The bitmap is reallocated only when the view size changes; otherwise each layout reuses it.
    if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
      bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
      bitmapCanvas.setBitmap(bitmap);
    }
    // The outer radius leaves a 10 dp margin, the arc box sits 10 dp further in and innerRadius 6
    // dp in. For example, a 200 px square at density 2 gives maxRadius 80, arc radius 60 and
    // innerRadius 68.
    float mRadius = Math.min(getHeight(), getWidth()) * .5f - density * 10;
    if(mRadius != maxRadius){
      maxRadius = mRadius;
      float rectRadius =  maxRadius - density * 10f;
      float left1 = getWidth()/2 - rectRadius;
      float top1 = getHeight()/2 - rectRadius;
      arcRect = new RectF( left1, top1, left1 + 2*rectRadius, top1 + 2 *rectRadius);
      innerRadius = maxRadius - density * 6;
    }
  }

  public void setActionListener(RecordActionListener recordActionListener) {
    this.recordActionListener = recordActionListener;
  }

  public void setIsSingleClick(boolean isSingleClick) {
    this.singleClick = isSingleClick;
  }

  public void setStartTime(long time) {
    this.startTime = time;
    cancelPress();
  }

  public void setText(String text) {
    this.text = text;
    // The width is remeasured so onDraw can center the text on centerX.
    textWidth = textPaint.measureText(this.text);
    invalidate();
  }

  // Rotates the arc and pulses the outer radius while recording
  private final class RingTicker implements Runnable {
    /**
     * Milliseconds into the current half-cycle, advanced by 60 per tick to match the post delay.
     */
    float elapsed;
    float duration = 1000;
    boolean fromMaxRadius = true;

    @Override
    public void run() {
      // elapsed steps by 60 and wraps only after reaching 1000, so each half-cycle spans about 17
      // to 18 ticks.
      float fraction = elapsed / duration;
      arcAngle = evaluator.evaluate(fraction, 0, 360);
      // The alternating direction makes the ring shrink by 3 dp and then grow back over successive
      // half-cycles.
      currentRadius = fromMaxRadius ? evaluator.evaluate(fraction, maxRadius, maxRadius - density * 3) :
          evaluator.evaluate(fraction, maxRadius - density * 3, maxRadius);
      if (elapsed >= duration) {
        elapsed = 0;
        fromMaxRadius = !fromMaxRadius;
      }
      invalidate();
      elapsed += 60;
      // The ticker reposts itself only while recording, so cancelRecording's state change or
      // removeCallbacks ends the loop.
      if (state == STATE_RECORD)
        postDelayed(this, 60);

    }
  }
}
