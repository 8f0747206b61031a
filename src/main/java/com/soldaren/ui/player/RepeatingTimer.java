/*
 * Runs a callback repeatedly on the Handler's thread at a fixed period, with ticks placed on a
 * grid anchored at the start time. start cancels any previous run, fires the callback at once, and
 * TickTask re-enters dispatchTick for each later tick.
 */
package com.soldaren.ui.player;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 按固定周期重复执行回调的计时器
 */
public class RepeatingTimer extends Handler {
    private TickTask tickTask;
    private boolean running;
    private Runnable callback;
    private long period = 0;
    private long lastTick = 0;

    private void dispatchTick() {
        if (!running) return;
        long now = SystemClock.uptimeMillis();
        long nextTick = lastTick + period;
        while (now >= nextTick) nextTick += period;
        // The next tick is posted before the callback runs, so calling stop inside the callback
        // removes it.
        postAtTime(tickTask, nextTick);
        lastTick = nextTick;
        callback.run();
    }

    public RepeatingTimer(Runnable runnable) {
        super();
        this.callback = runnable;
        this.tickTask = new TickTask();
        this.running = false;
    }

    public boolean start(long periodMs) {
        if (periodMs <= 0) return false;
        stop();
        this.period = periodMs;
        lastTick = SystemClock.uptimeMillis();
        running = true;
        dispatchTick();
        return true;
    }

    public void stop() {
        removeCallbacks(tickTask);
        running = false;
    }

    private class TickTask implements Runnable {
        @Override
        public void run() {
            dispatchTick();
        }
    }
}
