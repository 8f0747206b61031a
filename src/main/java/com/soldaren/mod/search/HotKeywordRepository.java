/*
 * Loads hot keywords, top keywords and tags in the background and shares them with the rest of the
 * app. start first builds the URL-encoded search-history string. It then runs loadData on a worker
 * thread, which picks the network or the file cache by cache age. A successful load stores a
 * parsed HotKeywordBundle, sets loaded, and notifies every OBSERVER_SEARCH_HOT_WORD observer.
 * Network results are written back to the file cache as JSON, so a later cache read goes through
 * the same parser. Until a bundle is assigned, the getters return null or 0.
 */
package com.soldaren.mod.search;

import android.support.annotation.Nullable;

import com.soldaren.base.bean.SheetTag;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.util.BaseCache;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;
import app.listener.UpdateListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotKeywordRepository {
    private static final String TAG = "HotKeyword";
    /**
     * JSON cache file for the whole bundle. loadData uses its age to decide which source to try
     * first.
     */
    private HotKeywordFileCache cache = new HotKeywordFileCache("hotkeyv2.tmp");
    /**
     * Set to true only after a bundle with at least one hot keyword arrives. Volatile because the
     * worker thread writes it and callers on other threads read it.
     */
    private volatile boolean loaded;

    /**
     * Assigned by each load attempt on the worker thread. Volatile so getters called on other
     * threads see the new reference.
     */
    private volatile HotKeywordBundle keywordBundle;
    /**
     * Static and filled only while null, so it is computed once per process. History searches made
     * after the first call are not reflected in later requests.
     */
    private static String historyKeywords;

    /**
     * Joins at most the first five history entries with "|" and URL-encodes the result as UTF-8.
     * For example, ["a b", "c"] becomes "a b|c" and then "a+b%7Cc". An empty history yields "",
     * which is non-null and so is also kept for good.
     */
    public static String getHistoryKeywordString() {
        if (historyKeywords == null) {
            String[] history = SearchActivity.loadHistory();
            int max = 5;
            // Caps the count at five. A history of three entries uses all three, and a history of
            // eight uses entries 0 to 4.
            int number = Math.min(max, history.length);
            StringBuilder sbStr = new StringBuilder();
            for (int i = 0; i < number; i++) {
                // Puts the separator only between entries, never before the first one or after the
                // last one.
                if (i > 0) {
                    sbStr.append("|");
                }
                sbStr.append(history[i]);
            }
            String s = sbStr.toString();
            // Skips encoding for an empty join so that "" is stored directly.
            if(StringUtils.isEmpty(s)) {
                historyKeywords = "";
            } else {
                try {
                    historyKeywords = URLEncoder.encode(s, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    historyKeywords = "";
                }
            }
        }

        Logger.d(TAG, "getHistoryKeywordString: " + historyKeywords);
        return historyKeywords;
    }

    /**
     * Carries three lists that are never null because they are created with the object. The
     * setters clear and refill the existing lists rather than replacing them, so any list
     * reference handed out earlier sees the new contents. The getters return those live lists, not
     * copies.
     */
    public static class HotKeywordBundle {
        private ArrayList<HotKeywordData> keywords = new ArrayList<>();
        private ArrayList<HotKeywordData> topKeywords = new ArrayList<>();
        private ArrayList<SheetTag> tags = new ArrayList<>();

        public ArrayList<HotKeywordData> getKeywords() {
            return keywords;
        }

        public ArrayList<SheetTag> getTags() {
            return tags;
        }

        public ArrayList<HotKeywordData> getTopKeywords() {
            return topKeywords;
        }

        public void setKeywords(List<HotKeywordData> keywords) {
            this.keywords.clear();
            this.keywords.addAll(keywords);
        }

        public void setTags(List<SheetTag> tags) {
            this.tags.clear();
            this.tags.addAll(tags);
        }

        public void setTopKeywords(List<HotKeywordData> keywords) {
            this.topKeywords.clear();
            this.topKeywords.addAll(keywords);
        }
    }

    /**
     * Reading goes through UserDataParser.parseHotKeywords, writing produces the same JSON.
     * loadData returns null when the file cannot be read.
     */
    class HotKeywordFileCache extends BaseCache<HotKeywordBundle> {
        HotKeywordFileCache(String fileName) {
            super(fileName);
        }

        /**
         * Reads the whole file at cacheDir + fileName and parses it. Parse failures are caught
         * just like read failures, are printed, and make the method return null.
         */
        @Override
        public HotKeywordBundle loadData() {
            try {
                String dataStr = FileUtils2.readFile(cacheDir + fileName);
                return UserDataParser.parseHotKeywords(dataStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void saveData(HotKeywordBundle bundle) {
            if (bundle == null) {
                return;
            }

            try {
                JSONObject bundleJson = new JSONObject();
                JSONArray keywordsJson = new JSONArray();
                JSONArray topKeywordsJson = new JSONArray();
                JSONArray tagsJson = new JSONArray();

                writeKeywords(bundle.getKeywords(), keywordsJson);
                writeKeywords(bundle.getTopKeywords(), topKeywordsJson);
                writeTags(bundle.getTags(), tagsJson);

                bundleJson.put("hot", keywordsJson);
                bundleJson.put("top", topKeywordsJson);
                bundleJson.put("tag", tagsJson);
                FileUtils2.writeFile(cacheDir + fileName, bundleJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void writeKeywords(List<HotKeywordData> keywords, JSONArray list) throws JSONException {
            for (HotKeywordData keyword : keywords) {
                JSONObject item = new JSONObject();
                item.put("txt", keyword.mKeyword);
                // Writes the string mTrendStr, not the int mTrend. With org.json, putting a null
                // value removes the key, so an item with no mTrendStr is stored without "trend".
                item.put("trend", keyword.mTrendStr);
                list.put(item);
            }
        }

        private void writeTags(List<SheetTag> tags, JSONArray list) throws JSONException {
            for (SheetTag tag : tags) {
                JSONObject item = new JSONObject();
                item.put("name", tag.getName());
                item.put("id", tag.getId());
                item.put("cate", tag.getCate());
                list.put(item);
            }
        }
    }

    /**
     * 3600 * 1000 is one hour in milliseconds, passed to isExpired. If both sources fail, loaded
     * stays false and no observer is notified. The getters then show whatever the last attempt
     * assigned.
     */
    private void loadData() {
        // Stale cache: try the network first; fresh cache: try the cache first.
        if (cache.isExpired(3600 * 1000)) {
            if (!loadFromNetwork()) {
                loadFromCache();
            }
        } else if (!loadFromCache()){
            loadFromNetwork();
        }
    }

    /**
     * The cache counts as valid only if it parses to a bundle with at least one hot keyword. Empty
     * top-keyword or tag lists do not matter. notifyObservers is called from the worker thread
     * that runs loadData.
     */
    private boolean loadFromCache() {
        keywordBundle = cache.loadData();
        if (keywordBundle != null && keywordBundle.keywords.size() > 0) {
            Logger.d(TAG, keywordBundle.keywords.size() + " keywords. read from cache.");
            loaded = true;
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SEARCH_HOT_WORD, new ObserverCenter.ObserverCallback<UpdateListener>() {
                @Override
                public void call() {
                    observer.onUpdate();
                }
            });
            return true;
        }

        Logger.w(TAG, "cache is not valid");
        return false;
    }

    /**
     * Sends the cached history string as the history parameter. start builds historyKeywords
     * before scheduling the load. Plain string concatenation would send "null" if this ran first.
     */
    private boolean loadFromNetwork() {
        String keywordsStr = HttpClient2.requestWithUser("gethotkeywordv2", "&history=" + historyKeywords);
        Logger.d(TAG, "retrieveFromNetwork: " + keywordsStr);
        if (keywordsStr != null) {
            keywordBundle = UserDataParser.parseHotKeywords(keywordsStr);
            if (keywordBundle.keywords.size() > 0) {
                Logger.d(TAG, keywordBundle.keywords.size() + " keywords.");
                // The cache is written before loaded is set and observers are notified. Only
                // non-empty replies are ever saved. A null or empty reply returns false so
                // loadData can fall back to the cache.
                cache.saveData(keywordBundle);
                loaded = true;
                ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SEARCH_HOT_WORD, new ObserverCenter.ObserverCallback<UpdateListener>() {
                    @Override
                    public void call() {
                        observer.onUpdate();
                    }
                });
                return true;
            }
        }

        return false;
    }

    @Nullable
    public ArrayList<HotKeywordData> getKeywords() {
        // Returns the bundle's live hot-keyword list, not a copy.
        return keywordBundle != null ? keywordBundle.keywords : null;
    }

    @Nullable
    public HotKeywordBundle getBundle() {
        return keywordBundle;
    }

    /**
     * Returns 0 before any bundle is assigned, rather than failing.
     */
    public int getKeywordCount() {
        if (keywordBundle == null) {
            return 0;
        }

        return keywordBundle.keywords.size();
    }

    @Nullable
    public ArrayList<HotKeywordData> getTopKeywords() {
        return keywordBundle != null ? keywordBundle.topKeywords : null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Builds the history string on the calling thread, then schedules loadData on a worker. The
     * only guard is keywordBundle being null, so a second start before the first load assigns a
     * bundle schedules another load.
     */
    public void start() {
        getHistoryKeywordString();
        if (keywordBundle == null) {
            ThreadUtils.runAsync(() -> loadData());
        }
    }
}
