/*
 * Callback pair for a countdown: remaining-millisecond ticks, then finish.
 */
package com.elveria.im.utils.downtime;

/**
 * 
 * 常用工具类：倒计时
 *
 */
public interface DownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();

}
