package com.soldaren.ui.chat;

/**
 * Common type of the room actions a presenter can take; RingChatActivity checks which ones its
 * presenter offers.
 */
interface BaseChatListener {
}
