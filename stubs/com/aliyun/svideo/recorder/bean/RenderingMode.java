// Stand-in for the Aliyun short-video SDK's com.aliyun.svideo.recorder.bean.RenderingMode (not served).
package com.aliyun.svideo.recorder.bean;

public enum RenderingMode {
    Race
}
