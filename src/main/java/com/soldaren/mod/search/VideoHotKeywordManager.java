package com.soldaren.mod.search;

import com.soldaren.util.HttpClient2;
import com.soldaren.util.ThreadUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.UpdateListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Loads the video hot keyword list once, from an XML file cache or the network, in the same format
 * as SheetHotKeywordManager. OBSERVER_VIDEO_SEARCH_HOT_WORD observers are told on the main thread
 * when a list arrives; cancel() suppresses that.
 */
public class VideoHotKeywordManager {
    private static final String TAG = "VideoHotKeyword";

    private final SheetHotKeywordManager.SheetHotKeywordFileCache cache =
            new SheetHotKeywordManager.SheetHotKeywordFileCache("videohotkey.tmp");
    private volatile ArrayList<HotKeywordData> keywords;
    private volatile boolean cancelled;

    /**
     * Does nothing once a list is held. The cache counts as stale after six hours.
     */
    public void load() {
        if (keywords != null) {
            return;
        }
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // Stale cache: try the network first; fresh cache: try the cache first.
                if (cache.isExpired(6 * 3600 * 1000)) {
                    if (!loadFromNetwork()) {
                        loadFromCache();
                    }
                } else if (!loadFromCache()) {
                    loadFromNetwork();
                }
            }
        });
    }

    /**
     * Only suppresses future saving and notifications. A request already running is not
     * interrupted.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * The loaded keywords, or an empty list before they arrive.
     */
    public ArrayList<HotKeywordData> getKeywords() {
        ArrayList<HotKeywordData> list = keywords;
        return list != null ? list : new ArrayList<HotKeywordData>();
    }

    private boolean loadFromCache() {
        ArrayList<HotKeywordData> list = cache.loadData();
        if (list == null || list.isEmpty()) {
            Logger.w(TAG, "cache is not valid");
            return false;
        }
        Logger.d(TAG, list.size() + " keywords. read from cache.");
        keywords = list;
        notifyLoaded();
        return true;
    }

    private boolean loadFromNetwork() {
        String keywordsStr = HttpClient2.getVideoHotKeyword();
        if (keywordsStr == null) {
            return false;
        }
        ArrayList<HotKeywordData> list = SheetHotKeywordManager.parseKeywords(
                new ByteArrayInputStream(keywordsStr.getBytes()));
        if (list == null || list.isEmpty()) {
            return false;
        }
        Logger.d(TAG, list.size() + " keywords.");
        keywords = list;
        if (!cancelled) {
            cache.saveData(list);
        }
        notifyLoaded();
        return true;
    }

    private void notifyLoaded() {
        if (cancelled) {
            return;
        }
        ObserverCenter.getInstance().post(ObserverType.OBSERVER_VIDEO_SEARCH_HOT_WORD,
                new ObserverCenter.ObserverCallback<UpdateListener>() {
                    @Override
                    public void call() {
                        observer.onUpdate();
                    }
                });
    }
}
