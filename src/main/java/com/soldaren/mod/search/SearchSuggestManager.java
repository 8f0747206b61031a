/*
 * Fetches search suggestions for a typed key and hands them to a callback. Each key gets its own
 * cache file, named from key.hashCode(). If that file is older than a day or absent, a worker
 * thread fetches over HTTP; a non-empty reply is saved and parsed. Otherwise the cached text is
 * read and parsed on the calling thread. Either way the parsed array reaches the callback through
 * a Handler created inside requestSuggestions, so the callback runs on the caller's looper thread.
 */
package com.soldaren.mod.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.soldaren.util.BaseCache;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ThreadUtils;

import app.core.base.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class SearchSuggestManager {
    private static final String TAG = "SearchSuggestData";

    public interface SuggestionCallback {
        void onSuggestions(String key, String suggests[]);
    }

    /**
     * Reads the whole file into memory in 1 KB chunks. A missing, unreadable or empty file returns
     * null. The stream is closed in finally on every path.
     */
    private static class SuggestionFileCache extends BaseCache<String> {
        public SuggestionFileCache(String fileName) {
            super(fileName);
        }

        @Override
        public String loadData() {
            FileInputStream is = null;
            try {
                is = new FileInputStream(cacheDir + fileName);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                if (out.size() > 0) {
                    // new String(bytes) decodes with the platform default charset.
                    return new String(out.toByteArray());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Overwrites the file for this key with the raw reply text, unparsed.
         */
        @Override
        public void saveData(String s) {
            FileUtils2.writeFile(cacheDir + fileName, s);
        }
    }

    public void requestSuggestions(final String key, final SuggestionCallback listener) {

        // A Handler built with no arguments binds to the current thread's Looper.
        // requestSuggestions must therefore be called on a thread that has one, such as the main
        // thread.
        Handler uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String[] suggestions = (String[]) msg.obj;
                // suggestions may be null when the data is empty or not a non-empty JSON array.
                // The callback still receives that null.
                listener.onSuggestions(key, suggestions);
            }
        };
        // The file name comes from the key's hash. For example, "abc" has hashCode 96354 and maps
        // to suggest_96354.tmp.
        final SuggestionFileCache cache = new SuggestionFileCache("suggest_" + key.hashCode() + ".tmp");
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        if (cache.isExpired(24 * 60 * 60 * 1000)) {
            Logger.d(TAG, "缓存过期或者尚未缓存，请求数据, key:" + key);
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    String suggest = HttpClient2.getSearchSuggest(key);
                    if (!TextUtils.isEmpty(suggest)) {
                        cache.saveData(suggest);
                        // The parsed array travels as msg.obj. handleMessage does not check the
                        // message's what value.
                        uiHandler.sendMessage(uiHandler.obtainMessage(11, parseSuggestions(suggest)));
                    } else {
                        // An empty network reply never reaches the callback on this path.
                        Logger.w(TAG, "no suggest data, key:" + key);
                    }
                }
            });
        } else {
            Logger.d(TAG, "缓存未过期，使用缓存数据, key:" + key);
            String data = cache.loadData();
            uiHandler.sendMessage(uiHandler.obtainMessage(11, parseSuggestions(data)));
        }
    }

    /**
     * Expects the text to be a top-level JSON array, and reads each element with optString. For
     * example, ["ab","abc"] gives {"ab","abc"}, and [] gives null. A non-array top value throws
     * ClassCastException, which the generic catch turns into null.
     */
    private String[] parseSuggestions(String suggestStr) {
        if (TextUtils.isEmpty(suggestStr)) {
            return null;
        }

        JSONTokener tokener = new JSONTokener(suggestStr);
        JSONArray suggestsJson;
        try {
            suggestsJson = (JSONArray) tokener.nextValue();
            if (suggestsJson == null || suggestsJson.length() <= 0) {
                return null;
            }
            String[] suggestions = new String[suggestsJson.length()];
            for (int i = 0; i < suggestsJson.length(); ++i) {
                suggestions[i] = suggestsJson.optString(i);
            }

            return suggestions;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
