/*
 * Abstract base for group event callbacks whose default bodies only write the group id and event
 * details to the log. The methods are package-private, so only subclasses in this package can
 * override them.
 */
package com.soldaren.ui.chat;

import app.core.base.log.Logger;

public abstract class TimGroupEventHandler {

    private static final String TAG = "TimGroupEventHandler";

    /**
     * Each default leaves the group untouched, so a subclass that ignores an event needs no
     * override.
     */
    void onGroupAttributeChanged(String groupId, String groupAttributes) {
        Logger.log(TAG, "onGroupAttributeChanged: groupId = " + groupId + " , attr = " + groupAttributes);
    }

    void onGroupDismissed(String groupId, String opReason) {
        Logger.log(TAG, "onGroupDismissed: groupId = " + groupId + " , opUser = " + opReason);
    }

    void onGroupInfoChanged(String groupId, String infoChangeList) {
        Logger.log(TAG, "onGroupInfoChanged: groupId = " + groupId + " , change infos = " + infoChangeList);
    }

    void onGroupRecycled(String groupId, String opReason) {
        Logger.log(TAG, "onGroupRecycled: groupId = " + groupId + " , opUser = " + opReason);
    }

    void onMemberEnter(String groupId, String memberInfos) {
        Logger.log(TAG, "onMemberEnter: groupId = " + groupId + " , member = " + memberInfos);
    }

    void onMemberLeave(String groupId, String offlineList) {
        Logger.log(TAG, "onMemberLeave: groupId = " + groupId + " , member = " + offlineList);
    }

    /**
     * String concatenation logs the byte array's default toString, its type and hash, not its
     * contents.
     */
    void onReceiveRESTCustomData(String groupId, byte[] customData) {
        Logger.log(TAG, "onReceiveRESTCustomData: groupId = " + groupId + " , data = " + customData);
    }
}
