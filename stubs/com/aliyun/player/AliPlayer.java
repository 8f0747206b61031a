// Stand-in for the Aliyun player SDK's com.aliyun.player.AliPlayer (not served): a player of URL sources.
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;

public interface AliPlayer extends IPlayer {
    void setDataSource(UrlSource source);
}
