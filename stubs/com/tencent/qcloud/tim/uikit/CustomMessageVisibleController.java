// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public interface CustomMessageVisibleController {
    boolean isMessageVisible(MessageInfo messageInfo);

    void collectLastInvisibleMessage(MessageInfo messageInfo);
}
