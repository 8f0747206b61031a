// A stand-in for Umeng share (com.umeng.socialize), which no registry serves. Holds only what the
// app calls.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * One entry of a share board: a platform, or a custom button (mPlatform null) named by mKeyword.
 */
public class SnsPlatform {
    public String mKeyword;
    public SHARE_MEDIA mPlatform;
}
