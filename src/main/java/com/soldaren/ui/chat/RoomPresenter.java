package com.soldaren.ui.chat;

import com.soldaren.util.LiveRadioManager;

/**
 * Room actions of the listen-together screen. Every user passes the room's text messages to the
 * live radio, which reads them as playlist updates.
 */
abstract class RoomPresenter implements GroupMessageListener {

    @Override
    public void onGroupMessage(String groupId, String attribute) {
        LiveRadioManager.getInstance().handleCommand(groupId, attribute);
    }
}
