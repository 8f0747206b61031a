/*
 * Carries the result of a pipeline step to the listeners: size, output and thumbnail paths, music
 * id and duration. Fields can only be set through the nested Builder, which writes straight into
 * one instance it creates up front.
 */
package com.soldaren.ringtone.duosvideo;

public class OutputParams {
    private int videoWidth;
    private int videoHeight;
    private String outputPath;
    private String thumbnailPath;
    private String musicId;
    private long duration;

    public long getDuration() {
        return duration;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public String toString() {
        return "OutputParams{" +
                "videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", outputPath='" + outputPath + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", musicId='" + musicId + '\'' +
                ", duration=" + duration +
                '}';
    }

    /**
     * Private, so the Builder is the only way to create an instance; fields left unset keep their
     * defaults of zero or null.
     */
    private OutputParams() {}

    public static class Builder {
        private OutputParams params;

        public Builder() {
            params = new OutputParams();
        }

        /**
         * Returns the same instance every time rather than a copy. Setters called after build
         * still change an object already handed out.
         */
        public OutputParams build() {
            return params;
        }

        /**
         * Each setter returns the builder for chaining; a later call for the same field overwrites
         * the earlier value.
         */
        public Builder setDuration(long duration) {
            params.duration = duration;
            return this;
        }

        public Builder setMusicId(String musicId) {
            params.musicId = musicId;
            return this;
        }

        public Builder setOutputPath(String outputPath) {
            params.outputPath = outputPath;
            return this;
        }

        public Builder setThumbnailPath(String thumbnailPath) {
            params.thumbnailPath = thumbnailPath;
            return this;
        }

        public Builder setVideoHeight(int videoHeight) {
            params.videoHeight = videoHeight;
            return this;
        }

        public Builder setVideoWidth(int videoWidth) {
            params.videoWidth = videoWidth;
            return this;
        }
    }
}
