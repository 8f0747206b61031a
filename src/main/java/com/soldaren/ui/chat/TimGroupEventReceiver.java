package com.soldaren.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.ringtone.tim.AppContext;

/**
 * Receives the group events AppContext broadcasts and hands each to the matching method of the
 * handler. Unknown events are ignored.
 */
class TimGroupEventReceiver extends BroadcastReceiver {

    private final TimGroupEventHandler handler;

    TimGroupEventReceiver(TimGroupEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(AppContext.EXTRA_EVENT);
        if (event == null) {
            return;
        }
        String groupId = intent.getStringExtra(AppContext.EXTRA_GROUP_ID);
        String data = intent.getStringExtra(AppContext.EXTRA_DATA);
        switch (event) {
            case "onReceiveRESTCustomData":
                handler.onReceiveRESTCustomData(groupId, intent.getByteArrayExtra(AppContext.EXTRA_CUSTOM_DATA));
                break;
            case "onMemberEnter":
                handler.onMemberEnter(groupId, data);
                break;
            case "onMemberLeave":
                handler.onMemberLeave(groupId, data);
                break;
            case "onGroupDismissed":
                handler.onGroupDismissed(groupId, data);
                break;
            case "onGroupRecycled":
                handler.onGroupRecycled(groupId, data);
                break;
            case "onGroupAttributeChanged":
                handler.onGroupAttributeChanged(groupId, data);
                break;
            default:
                break;
        }
    }
}
