package com.melnodex.duonewslib.bean;

import com.melnodex.duonewslib.ad.AdData;

import java.util.List;

/**
 * News list data.
 */
public class NewsBean {
    /**
     * One entry of the news list: an article or an ad. itemType picks the layout (2 three
     * pictures, 3 one picture).
     */
    public static class NewsItem extends AdData {
        private int itemType;
        private String title;
        private String source;
        private String summary;
        private String coverImage;
        private List<String> multiPicUrls;
        private long publishTime;
        private int publishTimeSeconds;

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setCoverImage(String coverImage) {
            this.coverImage = coverImage;
        }

        public void setMultiPicUrls(List<String> multiPicUrls) {
            this.multiPicUrls = multiPicUrls;
        }

        /**
         * Publish time in milliseconds.
         */
        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        /**
         * The same publish time in seconds.
         */
        public void setPublishTimeSeconds(int publishTimeSeconds) {
            this.publishTimeSeconds = publishTimeSeconds;
        }
    }
}
