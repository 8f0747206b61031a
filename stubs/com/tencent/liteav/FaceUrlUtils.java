// A stand-in for FaceUrlUtils of the Tencent TUIKit UI kit (shipped with the Tencent IM SDK as
// source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.liteav;

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

public class FaceUrlUtils {
    /**
     * The avatar url of a group member, or null when the member has none.
     */
    public static String getTimFaceUrl(V2TIMGroupMemberInfo memberInfo) {
        return memberInfo == null ? null : memberInfo.getFaceUrl();
    }
}
