// Stand-in for the Aliyun short-video SDK's com.aliyun.svideo.editor.bean.AlivcEditInputParam (not
// served). The editor is not available, so the settings are not kept.
package com.aliyun.svideo.editor.bean;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

public class AlivcEditInputParam {
    public static class Builder {
        public Builder setRatio(int ratio) {
            return this;
        }

        public Builder setScaleMode(VideoDisplayMode mode) {
            return this;
        }

        public Builder setVideoQuality(VideoQuality quality) {
            return this;
        }

        public Builder setResolutionMode(int mode) {
            return this;
        }

        public Builder setHasTailAnimation(boolean has) {
            return this;
        }

        public Builder setFrameRate(int rate) {
            return this;
        }

        public Builder setGop(int gop) {
            return this;
        }

        public Builder setHasWaterMark(boolean has) {
            return this;
        }

        public Builder setVideoCodec(VideoCodecs codec) {
            return this;
        }

        public AlivcEditInputParam build() {
            return new AlivcEditInputParam();
        }
    }
}
