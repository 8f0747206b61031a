package com.melnodex.duonewslib.http.gsoncompat;

import com.google.gson.Gson;

/**
 * The one Gson instance of the news library.
 */
public class GsonFactory {
    private static final Gson GSON = new Gson();

    private GsonFactory() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
