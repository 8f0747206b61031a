// A stand-in for Umeng share (com.umeng.socialize), which no registry serves. Holds only what the
// app calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * The platforms a share goes to.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE;

    /**
     * The board entry for this platform; its keyword is the platform's name.
     */
    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mKeyword = name();
        platform.mPlatform = this;
        return platform;
    }
}
