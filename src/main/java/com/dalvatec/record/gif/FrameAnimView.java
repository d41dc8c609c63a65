/*
 * Runs the animation on the main thread: the view posts itself to a main-looper handler, and each
 * tick picks the next index, copies that frame's bytes into one reusable bitmap, queues the next
 * tick after frameDuration and invalidates. onDraw scales the bitmap into the padded area. Callers
 * set the frame count, create the bitmap and set the provider before start. start and stop queue
 * or cancel the single pending tick.
 */
package com.dalvatec.record.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dalvatec.utils.Logger;

import java.nio.ByteBuffer;

/**
 * Plays raw ARGB_8888 frames supplied by a {@link FrameProvider}, advancing one frame per duration tick.
 */
public class FrameAnimView extends View implements Runnable {
    private final String TAG="FrameAnimView";
    private int currentFrame;
    private int frameCount;
    /**
     * Milliseconds between ticks; 100 until setDuration is called.
     */
    private int frameDuration =100;
    private Rect drawRect=new Rect();
    private Paint paint=new Paint();
    private Handler handler=new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean looping;
    private boolean oneShot;
    private FrameProvider frameProvider;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Reused for every frame; each provider buffer must hold at least this bitmap's bytes, since
     * copyPixelsFromBuffer fills the whole bitmap from it.
     */
    private Bitmap frameBitmap;

    public FrameAnimView(Context context) {
        this(context,null);
    }

    public FrameAnimView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FrameAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Applied to the canvas in onDraw so scaled frames are anti-aliased and filtered.
        drawFilter=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }
    private void drawFrame(int index){
        if(frameProvider!=null){
            byte[] bytes=frameProvider.getFrame(index);
            // A null frame leaves the previous pixels in place.
            if(bytes!=null){
                frameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
            }
        }
    }

    private void showFrame(int index, boolean evenIfSameFrame, boolean checkDoneAnimating) {
        // Indices at or past frameCount are ignored, so with zero frames start draws nothing and
        // schedules nothing.
        if (index < frameCount) {
            looping = checkDoneAnimating;
            currentFrame = index;
            drawFrame(index);
            // Removing pending ticks before posting a new one keeps at most one tick queued.
            if (evenIfSameFrame || checkDoneAnimating) {
                cancelFrame(this);
            }
            if (checkDoneAnimating) {
                // Set again because cancelFrame above resets currentFrame to 0.
                currentFrame = index;
                running = true;
                handler.postAtTime(this, SystemClock.uptimeMillis() + frameDuration);
            } else {
                running = false;
            }
            invalidate();
        }
    }

    private void advanceFrame(boolean evenIfSameFrame) {
        int nextFrame = currentFrame + 1;
        int numFrames = frameCount;
        // Example with 3 frames: looping shows 0, 1, 2 and then wraps to 0 because 3 is not below
        // 3. One-shot shows 0 and 1, then reaches 2 with oneShotDone true, so it draws frame 2 and
        // queues no further tick.
        boolean oneShotDone = oneShot && nextFrame >= numFrames -1;
        int next = (oneShot || nextFrame < numFrames) ? nextFrame : 0;
        boolean shouldContinueAnimating = !oneShotDone;
        showFrame(next, evenIfSameFrame, shouldContinueAnimating);
    }

    public void start() {
        Logger.debug(TAG, "start()");
        looping=true;
        boolean evenIfSameFrame = false;
        if(!isRunning()){
            // Schedules ticks only when there is more than one frame or one-shot is off. The
            // isRunning check avoids a second queued tick.
            showFrame(0, evenIfSameFrame, frameCount>1||!oneShot);
        }
    }
    public void createFrameBitmap(int width,int height){
        frameBitmap=Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
    }
    public void cancelFrame(Runnable runnable) {
        // Also clears the running flag and removes any queued ticks for the given runnable.
        currentFrame=0;
        running = false;
        handler.removeCallbacks(runnable);
    }

    public void stop() {
        Logger.debug(TAG, "stop()");
        looping=false;
        if (isRunning()) {
            cancelFrame(this);
        }
    }

    public boolean isRunning() {
        Logger.debug(TAG, "isRunning()");
        return running;
    }
    public int getDuration(){
        return frameDuration;
    }
    public int getNumberOfFrames(){
        return frameCount;
    }
    @Override
    public void onDraw(Canvas canvas) {
        // compute the target area inside the padding & draw bitmap
        int width=getWidth();
        int height=getHeight();
        // The target is the view minus its padding; a null source rect draws the whole bitmap
        // scaled into it.
        drawRect.set(getPaddingLeft(),getPaddingTop(),width-getPaddingRight(),height-getPaddingBottom());
        canvas.setDrawFilter(drawFilter);
        if(frameBitmap!=null){
            canvas.drawBitmap(frameBitmap,null,drawRect,paint);
        }
    }

    @Override
    public void run() {
        // Each posted tick advances one frame, and showFrame queues the next tick only while the
        // animation should continue.
        advanceFrame(false);
    }

    public void setDuration(int duration) {
        this.frameDuration=duration;
    }
    public void setFrameAnimtion(FrameProvider frameProvider){
        this.frameProvider=frameProvider;
    }

    public void setNumberOfFrames(int numberOfFrames) {
        this.frameCount =numberOfFrames;
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public interface FrameProvider{
        byte[] getFrame(int index);
    }
}
