/*
 * Runs a countdown on a Handler. start() stamps an absolute finish time on the elapsed-realtime
 * clock and posts the first message. Each message computes the time left, calls onTick and
 * schedules the next message, until the time runs out and onFinish is called. cancel() drops
 * pending messages. The handler is bound to the looper of the thread that creates the timer, so
 * every callback runs on that thread.
 */
package com.dalvatec.record.video.widget;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时
 */
public abstract class CountDownTimer {
    private long millisInFuture;//总时间
    private long countDownInterval; //倒计时间隔

    private long finishTime;//结束的时间

	public CountDownTimer(long millistInFuture, long countDownInterval) {
		this.millisInFuture = millistInFuture;
		this.countDownInterval = countDownInterval;
	}

	/**
	 * The new total only affects the finish time at the next start(). The interval is read on
	 * every message, so a new interval applies to a running countdown too.
	 */
	public void reset(long millistInFuture, long countDownInterval) {
        this.millisInFuture = millistInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        handler.removeMessages(1);
        onCancel();
    }

	public final synchronized CountDownTimer start() {
        // A zero or negative total finishes at once, without calling onStart.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
			onStart();
            finishTime = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(1));
        }
        return this;
    }

	/**
	 * 计时开始
	 */
	public abstract void onStart();

	/**
	 * 计时中，传入剩余时间
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * 计时结束
	 */
	public abstract void onFinish();

	public abstract void onCancel();
	/**
	 * 控制业务逻辑
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (CountDownTimer.this) {
				long millisLeft = finishTime - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < countDownInterval) {
					onTick(millisLeft);
					sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // Subtracts the time onTick took. For example, an interval of 1000 and an
                    // onTick taking 2300 gives a delay of -1300, which the loop raises to 700, so
                    // the next tick stays on the interval grid.
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    // 跳过已经错过的间隔
                    while (delay < 0) delay += countDownInterval;
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
