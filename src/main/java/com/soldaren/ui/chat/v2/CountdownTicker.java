/*
 * Counts down from a given duration and reports the remaining time and elapsed fraction to a
 * TickListener. The ticker posts itself to the Handler as its own Runnable, so cancel only has to
 * remove that one callback.
 */
package com.soldaren.ui.chat.v2;

import android.os.Handler;

/**
 * 倒计时器，每秒回调一次剩余时间和已走过的进度，剩余时间为0时停止。
 * 回调在传入的Handler所在线程执行。
 */
public class CountdownTicker implements Runnable{

    private final Handler handler;
    private final int tickInterval = 1000;

    private long totalMs;
    private long remainingMs;

    private TickListener tickListener;
    private String key;

    public CountdownTicker(Handler handler){
        this.handler = handler;
    }

    public void setTickListener(TickListener listener){
        this.tickListener = listener;
    }

    /**
     * Cancels any running countdown and delivers the first tick synchronously on the caller's
     * thread. Example: 2500 ms reports 2500/0.0, then 1500/0.4, 500/0.8 and 0/1.0, with the last
     * one after a 500 ms wait.
     */
    public void start(String key, long interval){
        // 先重置
        cancel();

        totalMs = interval;
        remainingMs = totalMs;
        this.key = key;
        run();
    }

    public void cancel(){
        handler.removeCallbacks(this);
    }


    @Override
    public void run() {
        final TickListener listener = tickListener;
        // Without a listener the chain stops here and nothing is reposted.
        if(listener == null){
            return;
        }

        if (remainingMs < 0) {
            remainingMs = 0;
        }
        // 计算已经走过的进度
        float progress = totalMs <= 0 ? 0 : (totalMs - remainingMs) / (totalMs * 1.f);
        listener.onTick(key, remainingMs, progress);

        // 最后一次回调
        if (remainingMs == 0){
            return;
        }

        long delta = Math.min(tickInterval, remainingMs);
        remainingMs -= delta;
        handler.postDelayed(this, delta);
    }


    public interface TickListener{
        /**
         * 每一秒都会调用一次
         * @param tag 调用时传入的识别码
         * @param remainingMs 当前剩余毫秒数
         * @param progress 当前进度
         */
        void onTick(String tag, long remainingMs, float progress);
    }


}
