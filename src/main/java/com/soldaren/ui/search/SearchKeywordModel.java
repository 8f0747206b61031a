/*
 * Loads the hot search keyword bundle on a background thread and hands it to a single callback on
 * the main thread. A request with no source first asks the search module for a bundle. Otherwise,
 * and when the module has none, a per-source file cache and the gethotkeywordv2 server call are
 * tried in an order set by the cache's age. Each server reply that has keywords is written back to
 * the cache. The nested cache type turns a bundle into JSON and reads it back with the same parser
 * used for server replies.
 */
package com.soldaren.ui.search;

import android.support.annotation.Nullable;

import com.soldaren.base.bean.SheetTag;
import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.mod.search.HotKeywordRepository;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.BaseCache;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.module.ModuleManager;
import app.core.base.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索关键词模块，负责加载热门搜索关键词。
 */
class SearchKeywordModel {
    private static final String TAG = "SearchKeywordModel";

    /**
     * Single listener, read at delivery time, so replacing or clearing it before then changes who
     * receives the bundle.
     */
    private KeywordCallback callback;

    void setCallback(KeywordCallback cb) {
        this.callback = cb;
    }

    interface KeywordCallback {
        void onKeywordsLoaded(@Nullable HotKeywordRepository.HotKeywordBundle keywords);
    }

    public void loadHotKeywords(String from) {
        // The history string is read on the calling thread before the background task starts, so
        // the request carries the history as it was at call time.
        final String history = HotKeywordRepository.getHistoryKeywordString();
        ThreadUtils.runInBackground(() -> loadKeywords(history, from));
    }

    /**
     * Runs on the main thread through postResult, and data may be null when neither the cache nor
     * the server produced keywords.
     */
    private void deliver(HotKeywordRepository.HotKeywordBundle data) {
        if (callback != null) {
            callback.onKeywordsLoaded(data);
        }
    }

    private void loadKeywords(String history, String from) {
        // Example: history h and from "video" give "&history=h&from=video".
        String postData = "&history=" + history;

        HotKeywordRepository.HotKeywordBundle keywords;
        KeywordCache cache;

        // A null or empty from means the general search page; "video" and every other value pick
        // their own cache file and add a from parameter, with any non-video value sent as
        // sheetSquare.
        if (StringUtils.isEmpty(from)) {
            // Only the default source consults the search module, and a bundle from there is
            // delivered without touching the cache or the server.
            keywords = ModuleManager.getSearchManager().getBundle(); //从搜索模块获取
            if (keywords != null) {
                Logger.log(TAG, "startLoadKeyword: loaded form search mod !");
                postResult(keywords);
                return;
            }

            cache = new KeywordCache("hotkeyv2.tmp");
        } else if (from.equals("video")) {
            cache = new KeywordCache("hotkey_video_v2.tmp");
            postData += "&from=video";
        } else {
            cache = new KeywordCache("hotkey_sheet_v2.tmp");
            postData += "&from=sheetSquare";
        }

        // The age limit passed is 1*60*60*1000 = 3,600,000. A stale cache goes to the server first
        // and falls back to the old file. A fresh cache is used directly, and the server is asked
        // only if the file is unreadable or has no keywords.
        if (cache.isExpired(1 * 60 * 60 * 1000)) {
            keywords = loadFromServer(cache, postData);
            if (keywords == null) {
                keywords = loadFromCache(cache);
            }
        } else {
            keywords = loadFromCache(cache);
            if (keywords == null) {
                keywords = loadFromServer(cache, postData);
            }
        }

        postResult(keywords);
    }

    private void postResult(HotKeywordRepository.HotKeywordBundle keywords) {
        RingDDApp.getMainHandler().post(() -> deliver(keywords));
    }

    /**
     * A missing file, a parse failure (loadData returns null) and a bundle with an empty hot
     * keyword list all count as a miss.
     */
    private HotKeywordRepository.HotKeywordBundle loadFromCache(KeywordCache cache) {
        HotKeywordRepository.HotKeywordBundle keywords = cache.loadData();
        if (keywords != null && keywords.getKeywords().size() > 0) {
            return keywords;
        }
        return null;
    }

    /**
     * Only a non-empty keyword list is cached and returned; a null response or an empty list gives
     * null so the caller can try the cache instead.
     */
    private HotKeywordRepository.HotKeywordBundle loadFromServer(KeywordCache cache, String postData) {
        String response = HttpClient2.requestWithUser("gethotkeywordv2", postData);
        if (response != null) {
            HotKeywordRepository.HotKeywordBundle keywords = UserDataParser.parseHotKeywords(response);
            if (keywords.getKeywords().size() > 0) {
                cache.saveData(keywords);
                return keywords;
            }
        }
        return null;
    }

    /**
     * Inner class bound to its model instance; cacheDir and fileName come from BaseCache.
     */
    class KeywordCache extends BaseCache<HotKeywordRepository.HotKeywordBundle> {
        KeywordCache(String fileName) {
            super(fileName);
        }

        private void appendHotKeywords(List<HotKeywordData> keywords, JSONArray jsonArray) throws JSONException {
            for (HotKeywordData keyword : keywords) {
                JSONObject hotkey = new JSONObject();
                hotkey.put("txt", keyword.mKeyword);
                hotkey.put("trend", keyword.mTrendStr);
                jsonArray.put(hotkey);
            }
        }

        private void appendSheetTags(List<SheetTag> sheetTags, JSONArray tags) throws JSONException {
            for (SheetTag tag : sheetTags) {
                JSONObject sheetTag = new JSONObject();
                sheetTag.put("name", tag.getName());
                sheetTag.put("id", tag.getId());
                sheetTag.put("cate", tag.getCate());
                tags.put(sheetTag);
            }
        }

        @Override
        public HotKeywordRepository.HotKeywordBundle loadData() {
            try {
                // Any read or parse exception is caught here and turned into a null result.
                String content = FileUtils2.readFile(cacheDir + fileName);
                return UserDataParser.parseHotKeywords(content);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void saveData(HotKeywordRepository.HotKeywordBundle data) {
            if (data == null) {
                return;
            }

            try {
                JSONObject keywordObj = new JSONObject();
                JSONArray hotKeywords = new JSONArray();
                JSONArray topKeywords = new JSONArray();
                JSONArray tags = new JSONArray();
                appendHotKeywords(data.getKeywords(), hotKeywords);
                appendHotKeywords(data.getTopKeywords(), topKeywords);
                appendSheetTags(data.getTags(), tags);
                keywordObj.put("hot", hotKeywords);
                keywordObj.put("top", topKeywords);
                keywordObj.put("tag", tags);
                FileUtils2.writeFile(cacheDir + fileName, keywordObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
