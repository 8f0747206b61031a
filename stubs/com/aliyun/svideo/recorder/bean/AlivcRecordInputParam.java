// Stand-in for the Aliyun short-video SDK's com.aliyun.svideo.recorder.bean.AlivcRecordInputParam
// (not served). Of the settings only the longest recording (the camera's limit) and the music id
// are kept.
package com.aliyun.svideo.recorder.bean;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

public class AlivcRecordInputParam {
    private int maxDuration;
    private String musicId;

    public int getMaxDuration() {
        return maxDuration;
    }

    public String getMusicId() {
        return musicId;
    }

    public static class Builder {
        private final AlivcRecordInputParam param = new AlivcRecordInputParam();

        public Builder setResolutionMode(int mode) {
            return this;
        }

        public Builder setRatioMode(int mode) {
            return this;
        }

        public Builder setMaxDuration(int ms) {
            param.maxDuration = ms;
            return this;
        }

        public Builder setMinDuration(int ms) {
            return this;
        }

        public Builder setVideoQuality(VideoQuality quality) {
            return this;
        }

        public Builder setGop(int gop) {
            return this;
        }

        public Builder setVideoCodec(VideoCodecs codec) {
            return this;
        }

        public Builder setIsUseFlip(boolean flip) {
            return this;
        }

        public Builder setVideoRenderingMode(RenderingMode mode) {
            return this;
        }

        public Builder setInitMusicDuration(int ms) {
            return this;
        }

        public Builder setInitMusicId(String id) {
            param.musicId = id;
            return this;
        }

        public Builder setInitMusicName(String name) {
            return this;
        }

        public Builder setInitMusicPath(String path) {
            return this;
        }

        public AlivcRecordInputParam build() {
            return param;
        }
    }
}
