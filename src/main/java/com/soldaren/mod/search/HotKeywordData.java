/*
 * Holds one hot keyword as Gson reads it from the "key_word", "trend" and "new" JSON keys.
 * mTrendStr is the value the repository's JSON cache writes under "trend".
 */
package com.soldaren.mod.search;

public class HotKeywordData {
        @com.google.gson.annotations.SerializedName("key_word")
        public String mKeyword;
        @com.google.gson.annotations.SerializedName("trend")
        public int mTrend;
        @com.google.gson.annotations.SerializedName("new")
        public int mNew;

        public String mTrendStr;

        public HotKeywordData(String keyword, int trend, int newFlag) {
            mKeyword = keyword;
            mTrend = trend;
            mNew = newFlag;
        }

        public HotKeywordData(){}

}
