package com.solrazo.cycle.android.modules.launch;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 可暂停、恢复的倒计时器
 */
public abstract class GCCountDownTimer {
    /**
     * Keeps pause and resume idempotent: a repeated pause does not overwrite the saved remaining
     * time.
     */
    private volatile boolean isPause;

    /**
     * 毫秒
     */
    private final long mMillisInFuture;

    /**
     * 回调时间间隔
     */
    private final long mCountdownInterval;

    private long mStopTimeInFuture;

    private long mMillisLeft;
    private boolean mCancelled = false;

    /**
     * @param millisInFuture
     *          The number of millis in the future from the call to
     *          {@link #start()} until the countdown is done and {@link #onFinish()}
     *          is called.
     * @param countDownInterval
     *          The interval along the way to receive
     *          {@link #onTick(long)} callbacks.
     */
    public GCCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }


    /**
     * Start the countdown.
     */
    public synchronized final GCCountDownTimer start() {
        mCancelled=false;
        isPause = false;
        // A non-positive duration finishes at once without any onTick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mMillisLeft = mMillisInFuture;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;

        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
    private static final int MSG = 1;
    // handles counting down
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Uses the same lock as cancel, pause and resume, so a tick never runs partway through
            // one of them. The cancelled check stops a message that was already dequeued when
            // cancel() ran.
            synchronized (GCCountDownTimer.this) {
                if (mCancelled) {
                    return;
                }

                final long millisLeft = mStopTimeInFuture -
                        SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;

                    // On the final stretch, the timer waits only until the end. The delay is
                    // clamped to 0 so a slow onTick does not produce a negative delay.
                    if (millisLeft < mCountdownInterval) {
                        // just delay until done
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0) {
                            delay = 0;
                        }
                    } else {
                        delay = mCountdownInterval - lastTickDuration;

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) {
                            delay += mCountdownInterval;
                        }
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    /**
     * 暂停计时器
     */
    public synchronized final void pause(){
        if(!isPause) {
            isPause = true;
            cancel();
            // cancel() runs first so no tick fires while the remaining time is captured. The
            // remaining time is measured against the stop time set by start or resume.
            this.mMillisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
        }
    }

    /**
     * 恢复计数器
     */
    public synchronized final GCCountDownTimer resume(){
        if(isPause) {
            isPause = false;
            mCancelled = false;
            if (mMillisLeft <= 0) {
                onFinish();
                return this;
            } else {
                // The deadline is rebuilt from the time saved at pause, so time spent paused is
                // not counted.
                mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
                mHandler.sendMessage(mHandler.obtainMessage(MSG));
            }
        }
        return this;
    }

}
