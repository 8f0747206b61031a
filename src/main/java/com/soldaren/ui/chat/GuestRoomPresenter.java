package com.soldaren.ui.chat;

/**
 * Room actions of a visitor; a visitor has no actions beyond those of every user.
 */
class GuestRoomPresenter extends RoomPresenter {
}
