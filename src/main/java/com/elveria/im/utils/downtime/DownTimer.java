/*
 * Counts down on the main thread. startDown fixes an end time on the elapsed-realtime clock and
 * posts a runnable that reports the time left, reschedules itself, and calls onFinish once the end
 * passes. stopDown cancels the pending run without calling onFinish.
 */
package com.elveria.im.utils.downtime;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时，每秒在主线程回调 onTick(剩余毫秒)，结束时回调 onFinish；stopDown 中途停止
 */
public class DownTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownTimerListener listener;
    private long stopTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Remaining time is recomputed from the clock on each run, so late posts do not add up
            // to drift.
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(left);
            }
            // The next run waits at most the time left: with 2500 ms left, ticks report 2500, 1500
            // and 500, then onFinish follows.
            handler.postDelayed(this, Math.min(1000, left));
        }
    };

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    public void startDown(long millis) {
        // Removing any pending tick first lets startDown restart a running countdown instead of
        // running two at once.
        handler.removeCallbacks(tick);
        stopTime = SystemClock.elapsedRealtime() + millis;
        handler.post(tick);
    }

    public void stopDown() {
        handler.removeCallbacks(tick);
    }
}
