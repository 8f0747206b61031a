// Stand-in for the Aliyun short-video SDK's com.aliyun.svideo.sdk.external.struct.common.VideoQuality (not served): video quality.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoQuality {
    HD
}
