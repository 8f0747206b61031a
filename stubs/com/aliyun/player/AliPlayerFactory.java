// Stand-in for the Aliyun player SDK's com.aliyun.player.AliPlayerFactory (not served); its players
// are built on android.media.MediaPlayer.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new MediaAliPlayer(context);
    }
}
