/*
 * Polls the server for a room's chat messages and hands plain-text ones to a listener on the main
 * thread. A PollTask posted on the main-thread Handler starts a background request, and its parsed
 * result is posted back to handleResult, which records the highest sequence number and the
 * server's interval and schedules the next poll. startPolling and stopPolling reset state, cancel
 * everything pending on the handler and bump a generation counter, so results of requests already
 * in flight are dropped.
 */
package com.soldaren.ui.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.soldaren.base.bean.TouristMessage;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ThreadUtils;

import app.core.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouristMsgPoller {

    private static final String TAG = "TouristMsgPolling";
    /**
     * Lower bound, in seconds, on the delay between polls after the first.
     */
    private final int baseInterval = 1;
    private final Handler mainHandler;
    /**
     * 0 makes the first poll run at once; later set from the server's interval.
     */
    private int intervalSeconds = 0;
    private String roomId;
    /**
     * Highest message sequence seen, sent as msgseq; -1 before any message, and it only grows.
     */
    private int lastSeq = -1;
    private TouristMsgListener listener;
    private boolean polling;
    private Runnable pollTask;
    /**
     * Captured when a poll starts and checked when its result returns; any mismatch means the
     * result belongs to an earlier session and is dropped.
     */
    private int generation;

    public TouristMsgPoller() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private PollResult parseResponse(String res) throws JSONException {
        JSONObject root = new JSONObject(res);

        int hasmore = root.optInt("hasmore");
        int interval = root.optInt("interval");

        // Stays null when the response has no list array; an empty array gives an empty list.
        List<TouristMessage> messageList = null;
        int maxSeq = -1;

        JSONArray array = root.optJSONArray("list");
        if (array != null) {
            messageList = new ArrayList<>();

            for (int i = 0; i < array.length(); ++i) {
                JSONObject obj = array.optJSONObject(i);

                if (obj != null) {
                    TouristMessage msg = new TouristMessage();
                    msg.setUid(obj.optString("uid"));
                    msg.setTxuid(obj.optString("txuid"));
                    msg.setMsgSeq(obj.optInt("MsgSeq"));
                    msg.setHeadUrl(obj.optString("head_url"));
                    msg.setUserName(obj.optString("username"));
                    msg.setMessageTime(obj.optLong("MsgTime"));

                    JSONObject body = obj.optJSONObject("Message");
                    if (body != null) {
                        msg.setText(body.optString("Text"));
                        msg.setData(body.optString("Data"));
                    }

                    // Every entry counts toward maxSeq, including data messages left out of the
                    // list below, so lastSeq moves past them too.
                    if (maxSeq < msg.getMsgSeq()) {
                        maxSeq = msg.getMsgSeq();
                    }

                    // Only plain text messages are shown
                    if (TextUtils.isEmpty(msg.getData())) {
                        messageList.add(msg);
                    }
                }
            }
        }

        PollResult pollResult = new PollResult();
        pollResult.hasMore = hasmore;
        pollResult.interval = interval;
        pollResult.messages = messageList;
        pollResult.maxSeq = maxSeq;
        return pollResult;
    }

    private void schedulePoll() {
        if (!polling) {
            return;
        }

        if (pollTask == null) {
            pollTask = new PollTask();
        }

        // One PollTask is reused for every poll; an interval of 3 seconds posts it after 3000 ms.
        mainHandler.postDelayed(pollTask, intervalSeconds * 1000);
    }

    public void setListener(TouristMsgListener listener) {
        this.listener = listener;
    }

    public void startPolling(String roomId) {
        lastSeq = -1;
        intervalSeconds = 0;
        this.roomId = roomId;
        generation++;
        // Drops pending polls and results for the previous room before polling the new one.
        mainHandler.removeCallbacksAndMessages(null);
        polling = true;
        schedulePoll();
    }

    public void stopPolling() {
        polling = false;
        generation++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public interface TouristMsgListener {
        void onMessages(String roomId, List<TouristMessage> messages);
    }

    private static class PollResult {
        private List<TouristMessage> messages;
        private int hasMore;
        private int interval;
        private int maxSeq = -1;
    }

    private class PollTask implements Runnable {

        private void handleResult(PollResult result, String scopeId, int gen) {
            if (gen != generation) {
                return;
            }
            if (result != null) {
                intervalSeconds = result.interval;

                if (result.maxSeq > lastSeq) {
                    lastSeq = result.maxSeq;
                }

                if (result.messages != null && !result.messages.isEmpty() && listener != null) {
                    listener.onMessages(scopeId, result.messages);
                }
            }

            // A server interval of 0 or a missing one becomes 1 second, so the next poll waits at
            // least 1000 ms; a null result keeps the previous interval.
            if (intervalSeconds < baseInterval) {
                intervalSeconds = baseInterval;
            }
            // A poll is rescheduled even after a failed request, unless stopPolling has turned
            // polling off.
            schedulePoll();
        }

        private void fetch(int gen) {
            // Read once so the request and the listener call name the same room even if
            // startPolling switches rooms meanwhile.
            String scopeId = roomId;
            String param = "&msgseq=" + lastSeq + "&page=0&pagesize=20&orderby=1&roomid=" + scopeId;

            String res = HttpClient2.requestWithUser("getChatMessage", param);
            Logger.log(TAG, "run: roomId = " + scopeId + " , res = " + res);

            // A JSON error leaves the result null; handleResult then only reschedules.
            PollResult pollResult = null;
            try {
                pollResult = parseResponse(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final PollResult finalPollResult = pollResult;
            mainHandler.post(() -> handleResult(finalPollResult, scopeId, gen));
        }

        @Override
        public void run() {
            // Read on the main thread before the background fetch, so the result can be matched to
            // this poll.
            final int gen = generation;
            ThreadUtils.runInBackground(() -> fetch(gen));
        }
    }
}
