// Stand-in for the Aliyun player SDK's com.aliyun.player.nativeclass.CacheConfig (not served). The
// MediaPlayer-based stand-in streams without a disk cache, so these values are only kept.
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public int mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
