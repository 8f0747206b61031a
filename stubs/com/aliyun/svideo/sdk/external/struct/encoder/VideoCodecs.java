// Stand-in for the Aliyun short-video SDK's com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs (not served): video encoder.
package com.aliyun.svideo.sdk.external.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE
}
