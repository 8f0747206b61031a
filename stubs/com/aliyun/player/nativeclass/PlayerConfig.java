// Stand-in for the Aliyun player SDK's com.aliyun.player.nativeclass.PlayerConfig (not served);
// MediaPlayer chooses its own start buffer, so the value is only kept.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mStartBufferDuration;
}
