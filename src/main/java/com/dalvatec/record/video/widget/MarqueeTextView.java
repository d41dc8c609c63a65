/*
 * Keeps a single-line TextView scrolling as a marquee and posts its restart as soon as the scroll
 * reaches its cached maximum. After the first layout with a positive width, the view selects
 * itself and builds its own instance of TextView's private nested marquee class by reflection.
 * That instance goes into TextView's mMarquee field, and MarqueeReflector wraps its tick callback.
 * autoMarquee decides whether attach, focus, window focus and width changes restart scrolling;
 * startMarquee and stopMarquee set it, and setLargeMarqueeText chooses between them by comparing
 * text width with view width. Each reflective lookup sits in a catch that prints the exception and
 * leaves that step undone.
 */
package com.dalvatec.record.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dalvatec.record.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MarqueeTextView extends TextView {

    /**
     * Null until the first layout with a positive width; every control method checks it, so calls
     * made earlier only record autoMarquee.
     */
    private MarqueeReflector reflector;
    /**
     * True by default only when inflated from XML, through the attribute default; the one-argument
     * constructor leaves it false, so the restart hooks here don't start scrolling.
     */
    private boolean autoMarquee;

    public MarqueeTextView(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.MarqueeTextView);
            autoMarquee = a.getBoolean(R.styleable.MarqueeTextView_autoMarquee, true);
            a.recycle();
        }

        // Set after the super constructor, so these override whatever the XML gave: software
        // layer, marquee ellipsize, endless repeat (-1), single line.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSingleLine();

        // Waits for a layout with a positive width, then removes itself so the reflective setup
        // runs only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (getWidth() > 0) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    getExtendedPaddingTop();
                    // Selecting the view lets TextView run its marquee without holding focus.
                    setSelected(true);

                    // The first nested class whose name contains "Marquee" is taken, and the loop
                    // breaks after it whether or not the swap worked.
                    Class<?>[] declaredClasses = TextView.class.getDeclaredClasses();

                    // 用自定义的 Marquee 替换 TextView 内部的 mMarquee
                    for (Class<?> classes : declaredClasses) {
                        if (classes.getName().contains("Marquee")) {
                            reflector = new MarqueeReflector(classes, MarqueeTextView.this);

                            // If the instance could not be built, setup ends with reflector set
                            // but holding a null marquee, so its start and stop calls return at
                            // once.
                            if (reflector.getMarquee() == null) {
                                return;
                            }
                            try {
                                // The private mMarquee field is overwritten so the view holds the
                                // instance whose tick callback was wrapped.
                                Field field = TextView.class.getDeclaredField("mMarquee");
                                field.setAccessible(true);
                                field.set(MarqueeTextView.this, reflector.getMarquee());

                                if (autoMarquee) {
                                    reflector.startScroll(-1);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Records the request even before setup, so the layout listener starts scrolling once the
     * reflector exists.
     */
    public void startMarquee() {
        autoMarquee = true;
        if (reflector != null) {
            reflector.startScroll(-1);
        }
    }

    /**
     * Clearing autoMarquee keeps later attach, focus and resize events from restarting the scroll.
     */
    public void stopMarquee() {
        autoMarquee = false;
        if (reflector != null) {
            reflector.stopScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (autoMarquee && reflector != null) {
            reflector.startScroll(-1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops regardless of autoMarquee; onAttachedToWindow restarts only while autoMarquee is
        // still set.
        if (reflector != null) {
            reflector.stopScroll();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining view focus restarts scrolling when autoMarquee is set, and regaining window
        // focus does the same in onWindowFocusChanged.
        if (autoMarquee && focused && reflector != null) {
            reflector.startScroll(-1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width before measuring, compared afterwards so the scroll and its cached maximum are
        // refreshed only when the measured width changes.
        int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (autoMarquee && reflector != null && getMeasuredWidth() != oldWidth) {
            reflector.startScroll(-1);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (autoMarquee && hasWindowFocus && reflector != null) {
            reflector.startScroll(-1);
        }
    }

    /**
     * Scrolls only when the text, measured with the current paint, is wider than the whole view
     * width including padding: 300 px of text in a 200 px view starts the marquee, 150 px stops
     * it. Empty or null text only sets the text and leaves the marquee state alone. Before layout
     * the width is 0, so the choice waits for the first layout with a positive width.
     */
    public void setLargeMarqueeText(String text) {
        setText(text);
        if (!TextUtils.isEmpty(text)) {

            // Measured once and captured by the deferred listener, which compares it with the
            // width known at that later layout.
            final float textWidth = getPaint().measureText(text);

            int width = getWidth();

            if (width == 0) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = getWidth();

                        if (width != 0) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            if (textWidth > width) {
                                startMarquee();
                            } else {
                                stopMarquee();
                            }
                        }
                    }
                });
            } else {
                if (textWidth > width) {
                    startMarquee();
                } else {
                    stopMarquee();
                }
            }


        }
    }

    /**
     * Wraps one instance of the framework marquee class; Field and Method handles are looked up on
     * first use and cached, and maxScroll holds the maximum read after the latest startScroll.
     */
    private static final class MarqueeReflector {

        private final Class<?> marqueeClass;

        private Field scrollField;
        private float maxScroll;

        private Field maxScrollField;
        private Object marquee;

        private Choreographer.FrameCallback restartCallback;
        private Choreographer.FrameCallback tickCallback;

        private Method startMethod;
        private Method stopMethod;

        /**
         * The instance must exist before hookTickCallback can read its callbacks, hence this
         * order.
         */
        MarqueeReflector(Class<?> marqueeClazz, MarqueeTextView view) {
            marqueeClass = marqueeClazz;

            createMarquee(view);
            hookTickCallback();
        }

        private void createMarquee(MarqueeTextView view) {
            if (marquee == null) {
                try {
                    // Built through its TextView constructor; on failure marquee stays null and
                    // every other method returns early.
                    Constructor<?> constructor = marqueeClass.getDeclaredConstructor(TextView.class);
                    constructor.setAccessible(true);
                    marquee = constructor.newInstance(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 包装 mTickCallback,滚动到最大位置时立即重新开始
        private void hookTickCallback() {
            if (marquee == null) {
                return;
            }
            // Choreographer and FrameCallback exist from API 16, so older versions skip the
            // wrapping.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    // mRestartCallback, mChoreographer and mTickCallback are all needed; if either
                    // of the first two can't be read, the method returns before the tick callback
                    // is touched.
                    Field restart = marqueeClass.getDeclaredField("mRestartCallback");
                    restart.setAccessible(true);
                    restartCallback = (Choreographer.FrameCallback) restart.get(marquee);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (restartCallback == null) {
                    return;
                }
                Choreographer choreographer = null;
                try {
                    Field choreographField = marqueeClass.getDeclaredField("mChoreographer");
                    choreographField.setAccessible(true);
                    choreographer = (Choreographer) choreographField.get(marquee);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (choreographer == null) {
                    return;
                }
                final Choreographer choreo = choreographer;
                try {
                    Field tick = marqueeClass.getDeclaredField("mTickCallback");
                    tick.setAccessible(true);
                    final Choreographer.FrameCallback originalTick = (Choreographer.FrameCallback) tick.get(marquee);
                    if (originalTick != null) {
                        // Runs the original tick first, then compares the new scroll with
                        // maxScroll; on reaching it, any pending restart is removed before one is
                        // posted, so only one stays queued.
                        tickCallback = new Choreographer.FrameCallback() {
                            @Override
                            public void doFrame(long frameTimeNanos) {
                                originalTick.doFrame(frameTimeNanos);

                                if (getScroll() >= maxScroll) {
                                    choreo.removeFrameCallback(restartCallback);
                                    choreo.postFrameCallback(restartCallback);
                                }
                            }
                        };
                    }
                    tick.set(marquee, tickCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads the marquee's current mScroll, or 0 when there is no instance or the read fails,
         * which makes the wrapper restart only if maxScroll is not positive.
         */
        private float getScroll() {
            if (marquee == null) {
                return 0;
            }
            try {
                if (scrollField == null) {
                    scrollField = marqueeClass.getDeclaredField("mScroll");
                    scrollField.setAccessible(true);
                }
                return scrollField.getFloat(marquee);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        public Object getMarquee() {
            return marquee;
        }

        /**
         * Calls the private start(int), then rereads mMaxScroll so maxScroll follows the value
         * left after the latest start. Every restart from the view's hooks goes through here.
         */
        public void startScroll(int position) {
            if (marquee == null) {
                return;
            }
            try {
                if (startMethod == null) {
                    startMethod = marqueeClass.getDeclaredMethod("start", int.class);
                    startMethod.setAccessible(true);
                }

                startMethod.invoke(marquee, position);
                if (maxScrollField == null) {
                    maxScrollField = marqueeClass.getDeclaredField("mMaxScroll");
                    maxScrollField.setAccessible(true);
                }
                maxScroll = maxScrollField.getFloat(marquee);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Invokes the private stop(); maxScroll keeps its last value until the next startScroll.
         */
        public void stopScroll() {
            if (marquee == null) {
                return;
            }

            try {
                if (stopMethod == null) {
                    stopMethod = marqueeClass.getDeclaredMethod("stop");
                    stopMethod.setAccessible(true);
                }

                stopMethod.invoke(marquee);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
