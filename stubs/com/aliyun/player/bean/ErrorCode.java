// Stand-in for the Aliyun player SDK's com.aliyun.player.bean.ErrorCode (not served).
package com.aliyun.player.bean;

public enum ErrorCode {
    /** The source could not be decoded (MediaPlayer: unsupported or malformed). */
    ERROR_DECODE_VIDEO,
    ERROR_UNKNOWN
}
