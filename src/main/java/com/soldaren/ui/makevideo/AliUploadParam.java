/*
 * Holds the metadata for one video upload: title, description, tags, file name, cover URL and an
 * Extend object. The constructor is private, so instances come only from the nested Builder. The
 * Builder creates its instance up front, and each setter writes one field into it and returns the
 * builder for chaining. build hands back that same instance. Extend turns itself into JSON with
 * Gson, and toString returns that text.
 */
package com.soldaren.ui.makevideo;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

/**
 * 视频上传参数，该类对象必须通过Builder来生成。
 */
public class AliUploadParam {
    private Extend Extend;
    private String coverurl;
    /**
     * Written only by Builder.setDescription and read only by getDescription.
     */
    private String decription;
    private String filename;
    private String tags;
    private String title;

    public String getCoverurl() {
        return coverurl;
    }

    public String getDescription() {
        return decription;
    }

    public Extend getExtend() {
        return Extend;
    }

    public String getFilename() {
        return filename;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    private AliUploadParam() {
        // 不允许外部创建
    }

    public static class Extend{

        protected String toJsonString() {
            // A new Gson is made on each call. toJson(this) works from the runtime class, so
            // fields declared in a subclass of Extend appear in the output.
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        @NonNull
        @Override
        public String toString() {
            return toJsonString();
        }
    }

    public static class Builder {
        /**
         * build returns this same object rather than a copy. A setter called after build still
         * changes the returned instance, and every build call on one builder returns the same
         * object.
         */
        private final AliUploadParam product = new AliUploadParam();

        public Builder setTitle(String title) {
            product.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            product.decription = description;
            return this;
        }

        public Builder setTags(String tags) {
            product.tags = tags;
            return this;
        }

        public Builder setFileName(String fileName) {
            product.filename = fileName;
            return this;
        }

        public Builder setCoverUrl(String coverUrl) {
            product.coverurl = coverUrl;
            return this;
        }

        public Builder setExtend(Extend extend) {
            product.Extend = extend;
            return this;
        }

        public AliUploadParam build() {
            return product;
        }

    }
}
