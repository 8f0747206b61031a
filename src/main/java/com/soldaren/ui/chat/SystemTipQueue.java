/*
 * Releases system tips to a listener one at a time through a Handler, 1 second apart, with run
 * posting itself again while tips remain. A reset tip clears the backlog, disables the queue, and
 * is followed by an end tip carrying the same text; dispatching the end tip empties the queue, and
 * nothing new is accepted until enable is called.
 */
package com.soldaren.ui.chat;

import android.os.Handler;

import app.core.base.log.Logger;

import java.util.LinkedList;

public class SystemTipQueue implements Runnable {

    private static final String TAG = "SystemTipQueue";
    private final LinkedList<SystemTip> queue;
    private final Handler handler;
    private boolean enabled = true;
    private SystemTipListener listener;

    public SystemTipQueue(Handler handler) {
        this.handler = handler;
        queue = new LinkedList<>();
    }

    /**
     * Cancels a pending run as well as dropping queued tips.
     */
    public void clearQueue() {
        handler.removeCallbacks(this);
        queue.clear();
    }

    public void enable() {
        enabled = true;
    }

    public void enqueue(SystemTip tip) {
        if (tip == null) {
            return;
        }

        if (enabled) {
            // A reset tip drops pending tips and blocks further ones until enabled again
            if (tip.type == SystemTip.TYPE_RESET) {
                enabled = false;
                clearQueue();
            }

            // Only a tip entering an empty queue schedules a run; later tips are picked up by the
            // chain of runs already scheduled.
            if (queue.isEmpty()) {
                queue.offer(tip);
                handler.postDelayed(SystemTipQueue.this, 1000);
            } else {
                queue.offer(tip);
            }

            Logger.log(TAG, "enqueue: " + queue.size());

            // After a reset with two tips pending, the queue becomes [reset, end]: the reset goes
            // out after 1 second and the end tip 2 seconds later.
            if (tip.type == SystemTip.TYPE_RESET) {
                SystemTip endTip = new SystemTip();
                endTip.setTitle("");
                endTip.setType(SystemTip.TYPE_END);
                endTip.setText(tip.text);
                queue.offer(endTip);
            }
        }
    }

    public void setListener(SystemTipListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (queue.isEmpty()) {
            return;
        }

        SystemTip tip = queue.poll();

        if (listener != null) {
            Logger.log(TAG, "run: " + System.currentTimeMillis());
            listener.onTipDispatched(tip);

            // The end tip clears whatever is left, and this happens only when a listener received
            // it.
            if (tip.type == SystemTip.TYPE_END) {
                queue.clear();
            }
        }

        if (!queue.isEmpty()) {
            int nextDelay =
                    (tip.getType() == SystemTip.TYPE_RESET) ? 2000 : 1000;
            handler.postDelayed(SystemTipQueue.this, nextDelay);
        }
    }

    public interface SystemTipListener {
        void onTipDispatched(SystemTip tip);
    }

    public static class SystemTip {
        public static final int TYPE_PLAIN = 0;
        public static final int TYPE_RESET = 1;
        public static final int TYPE_END = 2;
        private String text;
        private String title;
        private int type;

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
