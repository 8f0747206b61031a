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
    private static final String TAG3 = "GroupCustomEventHandler";
    private final Handler handler;
    private final TimGroupEventReceiver eventReceiver;
    private final Context context;
    private MessageListener listener;
    /**
     * volatile so a value set in setGroupId is seen by the thread that delivers custom data.
     */
    private volatile String groupId;

    public GroupCustomEventHandler(Context context) {
        this.context = context;
        handler = new WeakMessageHandler(this);
        IntentFilter intentFilter = new IntentFilter("V2TIMGroupNotify");
        eventReceiver = new TimGroupEventReceiver(this);
        // The receiver is registered on the application context for "V2TIMGroupNotify". destroy()
        // must be called to unregister it, or this handler stays reachable.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(eventReceiver, intentFilter);
    }

    private void parseData(byte[] data, String groupId) {
        ChatEvent event2;
        String text;
        int type;
        try {
            text = new String(data);
            Logger.log(TAG3, "asyncParseData: " + text);
            JSONObject result = new JSONObject(text);
            type = result.optInt("type");
            String message = result.optString("message");
            long id = result.optLong("id");
            // Type 0 is a text event, 1 a vote mapped to RoomStatusEvent, and 2 a member list.
            // Other types produce no event.
            if (type == 0) {
                event2 = parseCustomMessage(result);
            } else if (type == 1) {
                event2 = parseVoteMessage(result);
            } else if (type == 2) {
                event2 = parseGroupMemberList(result);
            } else {
                event2 = null;
            }
            if (event2 != null) {
                event2.setType(type);
                event2.setId(id);
                event2.setRoomId(groupId);
                event2.setMessage(message);
                if (handler != null) {
                    // Posting to the main looper makes listeners always run on the main thread.
                    android.os.Message message2 = handler.obtainMessage(WeakMessageHandler.MSG_NOTIFY);
                    message2.obj = event2;
                    handler.sendMessage(message2);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    private void asyncParseData(final String str, final byte[] bArr) {
        // Parsing runs off the main thread. Note the arguments are passed to parseData as data
        // first, then group id.
        ThreadUtils.runAsync(() -> parseData(bArr, str));
    }

    private void notifyListener(ChatEvent event) {
        // Copied to a local so the null check and the call see the same listener.
        MessageListener messageListener = listener;
        if (messageListener != null) {
            messageListener.onChatEvent(event);
        }
    }

    private ChatEvent parseVoteMessage(JSONObject jSONObject) {
        JSONObject jSONObject2 = jSONObject.optJSONObject("data");
        if (jSONObject2 != null) {
            int optInt = jSONObject2.optInt("state");
            String optString = jSONObject2.optString("name");
            String optString2 = jSONObject2.optString("rid");
            String optString3 = jSONObject2.optString("user");
            long optLong = jSONObject2.optLong("duration");
            int optInt2 = jSONObject2.optInt("agree");
            int optInt3 = jSONObject2.optInt("disagree");
            // Missing numeric fields read as 0, except result, which defaults to 1.
            int optInt4 = jSONObject2.optInt("result", 1);
            RoomStatusEvent roomStatusEvent = new RoomStatusEvent();
            roomStatusEvent.setKind(optInt);
            roomStatusEvent.setTitle(optString);
            roomStatusEvent.setLabel(optString2);
            roomStatusEvent.setUrl(optString3);
            roomStatusEvent.setTimestamp(optLong);
            roomStatusEvent.setOnlineCount(optInt2);
            roomStatusEvent.setRingCount(optInt3);
            roomStatusEvent.setLevel(optInt4);
            return roomStatusEvent;
        }
        return null;
    }

    private ChatEvent parseCustomMessage(JSONObject jSONObject) throws JSONException {
        JSONObject optJSONObject = jSONObject.optJSONObject("data");
        if (optJSONObject != null) {
            TextChatEvent textChatEvent = new TextChatEvent();
            textChatEvent.parse(optJSONObject.toString());
            return textChatEvent;
        }
        return null;
    }

    private ChatEvent parseGroupMemberList(JSONObject jSONObject) {
        List<PairedInfo> parseMembers = parseMembers(jSONObject.optJSONArray("data"));
        if (parseMembers != null) {
            return new GroupListEvent(parseMembers);
        }
        return null;
    }

    @Nullable
    public static List<PairedInfo> parseMembers(JSONArray jSONArray) {
        if (jSONArray != null) {
            ArrayList<PairedInfo> arrayList = new ArrayList<>(jSONArray.length());
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                String optString = optJSONObject.optString("id");
                String optString2 = optJSONObject.optString("tag");
                int optInt = optJSONObject.optInt("level");
                PairedInfo pairedInfo = new PairedInfo(optString2, optString);
                pairedInfo.setCount(optInt);
                arrayList.add(pairedInfo);
            }
            return arrayList;
        }
        return null;
    }

    /**
     * Bound to the main looper and holds its owner weakly, so queued events do not keep it alive.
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

    @Override
    void onReceiveRESTCustomData(String str, byte[] bArr) {
        super.onReceiveRESTCustomData(str, bArr);
        // Only data for the group currently set is parsed. While groupId is null, everything is
        // dropped.
        if (groupId != null && groupId.equals(str) && bArr != null && !StringUtils.isEmpty(str)) {
            asyncParseData(str, bArr);
        }
    }

    public void setGroupId(String str) {
        groupId = str;
    }

    /**
     * Unregisters the receiver, drops queued notifications and clears the listener.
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
