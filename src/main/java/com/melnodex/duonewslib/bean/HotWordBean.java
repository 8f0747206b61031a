package com.melnodex.duonewslib.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A hot search word (Gson bean): the word, its trend and whether it is new.
 */
public class HotWordBean {
    @SerializedName("key_word")
    public String keyword;
    @SerializedName("trend")
    public int trend;
    @SerializedName("new")
    public int isNew;
}
