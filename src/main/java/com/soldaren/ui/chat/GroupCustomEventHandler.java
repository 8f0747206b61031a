/*
 * Receives custom group data, keeps only payloads for the group id last passed to setGroupId, and
 * parses them on a background thread. The JSON "type" value picks one of three ChatEvent kinds: 0
 * for text, 1 for room status and 2 for a member list. Common fields are then stamped on the event
 * and it is posted to a Handler on the main looper, which calls the current MessageListener.
 * Payloads that arrive before setGroupId are dropped, because groupId is still null. destroy
 * undoes the broadcast registration made in the constructor and clears queued notifications.
 */
package com.soldaren.ui.chat;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.soldaren.ringtone.tim.PairedInfo;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.StringUtils;

import app.core.base.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析当前群组的自定义数据，并在主线程通知监听者
 */
public class GroupCustomEventHandler extends TimGroupEventHandler {
    private static final String TAG = "GroupCustomEventHandler";
    private final Handler handler;
    private final TimGroupEventReceiver eventReceiver;
    private final Context context;
    private MessageListener listener;
    /**
     * Volatile so that a value set on one thread is seen by whichever thread invokes
     * onReceiveRESTCustomData; while it is null, every payload is ignored.
     */
    private volatile String groupId;

    /**
     * Registers on the application context's LocalBroadcastManager for the "V2TIMGroupNotify"
     * action, so the receiver stays registered until destroy is called.
     */
    public GroupCustomEventHandler(Context context) {
        this.context = context;
        handler = new WeakMessageHandler(this);
        IntentFilter intentFilter = new IntentFilter("V2TIMGroupNotify");
        eventReceiver = new TimGroupEventReceiver(this);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(eventReceiver, intentFilter);
    }

    /**
     * Runs off the main thread. Example: {"type":2,"id":7,"data":[...]} becomes a GroupListEvent
     * stamped with type 2, id 7 and this group id. A missing "id" gives 0 and a missing "message"
     * gives "". An unknown type yields no event, and malformed JSON is caught and the payload is
     * dropped.
     */
    private void parseData(byte[] data, String groupId) {
        ChatEvent event;
        String text;
        int type;
        try {
            text = new String(data);
            Logger.log(TAG, "asyncParseData: " + text);
            JSONObject result = new JSONObject(text);
            type = result.optInt("type");
            String message = result.optString("message");
            long id = result.optLong("id");
            if (type == 0) {
                event = parseCustomMessage(result);
            } else if (type == 1) {
                event = parseVoteMessage(result);
            } else if (type == 2) {
                event = parseGroupMemberList(result);
            } else {
                event = null;
            }
            // Fields are stamped only when a parser returned an event; a missing or mistyped
            // "data" yields null and nothing is posted.
            if (event != null) {
                event.setType(type);
                event.setId(id);
                event.setRoomId(groupId);
                event.setMessage(message);
                if (handler != null) {
                    // The event goes through the main-looper handler rather than straight to the
                    // listener, so onChatEvent always runs on the main thread.
                    android.os.Message notifyMsg = handler.obtainMessage(WeakMessageHandler.MSG_NOTIFY);
                    notifyMsg.obj = event;
                    handler.sendMessage(notifyMsg);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Passes the group id that matched the filter, so a later setGroupId cannot change which room
     * the event is stamped with.
     */
    private void asyncParseData(final String dataGroupId, final byte[] customData) {
        ThreadUtils.runAsync(() -> parseData(customData, dataGroupId));
    }

    /**
     * Copies the field to a local so the null check and the call use the same listener even if
     * setListener or destroy runs in between.
     */
    private void notifyListener(ChatEvent event) {
        MessageListener messageListener = listener;
        if (messageListener != null) {
            messageListener.onChatEvent(event);
        }
    }

    /**
     * Maps "data" keys onto setters with different names: state to kind, name to title, rid to
     * label, user to url, duration to timestamp, agree to onlineCount, disagree to ringCount and
     * result to level. An absent "result" defaults to 1, other numbers to 0 and strings to "".
     */
    private ChatEvent parseVoteMessage(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            int state = data.optInt("state");
            String name = data.optString("name");
            String rid = data.optString("rid");
            String user = data.optString("user");
            long duration = data.optLong("duration");
            int agree = data.optInt("agree");
            int disagree = data.optInt("disagree");
            int result = data.optInt("result", 1);
            RoomStatusEvent roomStatusEvent = new RoomStatusEvent();
            roomStatusEvent.setKind(state);
            roomStatusEvent.setTitle(name);
            roomStatusEvent.setLabel(rid);
            roomStatusEvent.setUrl(user);
            roomStatusEvent.setTimestamp(duration);
            roomStatusEvent.setOnlineCount(agree);
            roomStatusEvent.setRingCount(disagree);
            roomStatusEvent.setLevel(result);
            return roomStatusEvent;
        }
        return null;
    }

    /**
     * Hands the "data" object, re-serialized as text, to TextChatEvent.parse; a JSONException it
     * throws is caught in parseData.
     */
    private ChatEvent parseCustomMessage(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            TextChatEvent textChatEvent = new TextChatEvent();
            textChatEvent.parse(data.toString());
            return textChatEvent;
        }
        return null;
    }

    /**
     * "data" must be a JSON array here; if it is absent or not an array, optJSONArray gives null
     * and no event is produced.
     */
    private ChatEvent parseGroupMemberList(JSONObject json) {
        List<PairedInfo> members = parseMembers(json.optJSONArray("data"));
        if (members != null) {
            return new GroupListEvent(members);
        }
        return null;
    }

    @Nullable
    public static List<PairedInfo> parseMembers(JSONArray array) {
        if (array != null) {
            ArrayList<PairedInfo> members = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                String id = item.optString("id");
                String tag = item.optString("tag");
                int level = item.optInt("level");
                PairedInfo pairedInfo = new PairedInfo(tag, id);
                pairedInfo.setCount(level);
                members.add(pairedInfo);
            }
            return members;
        }
        return null;
    }

    /**
     * Bound to the main looper, and holds its owner only weakly, so a queued message does not keep
     * the owner reachable; once the owner is collected, messages are dropped.
     */
    private static class WeakMessageHandler extends Handler {
        private static final int MSG_NOTIFY = 1;
        private final WeakReference<GroupCustomEventHandler> handlerOwner;

        @Override
        public void handleMessage(@NonNull android.os.Message message) {
            super.handleMessage(message);
            GroupCustomEventHandler eventHandler = handlerOwner.get();
            if (eventHandler != null) {
                switch (message.what) {
                    case MSG_NOTIFY:
                        Object bean = message.obj;
                        // Anything other than a ChatEvent in obj is ignored.
                        if (bean instanceof ChatEvent) {
                            eventHandler.notifyListener((ChatEvent) bean);
                            break;
                        }
                        break;
                }
            }
        }

        private WeakMessageHandler(GroupCustomEventHandler eventHandler) {
            super(Looper.getMainLooper());
            this.handlerOwner = new WeakReference<>(eventHandler);
        }
    }

    public interface MessageListener {
        void onChatEvent(ChatEvent chatEvent);
    }

    /**
     * The superclass call always runs; parsing happens only for non-null data whose non-empty
     * group id equals the current groupId.
     */
    @Override
    void onReceiveRESTCustomData(String dataGroupId, byte[] customData) {
        super.onReceiveRESTCustomData(dataGroupId, customData);
        if (groupId != null && groupId.equals(dataGroupId) && customData != null && !StringUtils.isEmpty(dataGroupId)) {
            asyncParseData(dataGroupId, customData);
        }
    }

    public void setGroupId(String id) {
        groupId = id;
    }

    /**
     * After this, any event already queued is discarded. A parse still running may post later, but
     * with listener null notifyListener does nothing.
     */
    public void destroy() {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(eventReceiver);
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public void setListener(MessageListener messageListener) {
        listener = messageListener;
    }
}
