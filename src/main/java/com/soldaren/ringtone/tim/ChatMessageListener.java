package com.soldaren.ringtone.tim;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * Hears every IM message that arrives, group or private, on the main thread.
 */
public interface ChatMessageListener {
    void onMessageReceived(MessageInfo msg);
}
