// Stand-in for the Aliyun player SDK's com.aliyun.player.bean.InfoCode (not served).
package com.aliyun.player.bean;

public enum InfoCode {
    /** Periodic play position; the extra value is the position in ms. */
    CurrentPosition,
    /** A looping player started the next pass. */
    LoopingStart
}
