/*
 * Adds a ring to the user's favorite_ring_list, using a cached copy when one exists and otherwise
 * fetching full ring data in the background first. Fetched rings are cached by rid, so later calls
 * for the same rid skip the request.
 */
package com.soldaren.ui.chat;

import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.UserDataParser;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.module.ModuleManager;

import java.util.HashMap;
import java.util.Map;

public class RingFavoriteHelper {

    private static final String TAG = "RingOptionHelper";

    private final Map<String, RingData> favoriteCache;

    public RingFavoriteHelper() {
        favoriteCache = new HashMap<>();
    }

    /**
     * Runs loadRing on a background thread; the callback is handed back through ObserverCenter.
     */
    private void fetchRingAndThen(String rid, RingLoadCallback callback) {
        ThreadUtils.runInBackground(() -> loadRing(rid, callback));
    }

    private void addToFavorites(RingData param, RingData ring) {
        // A failed fetch yields null and a ring with another rid is ignored, so nothing is cached
        // or added for them.
        if (ring != null && param.rid != null && param.rid.equals(ring.rid)) {
            Logger.log(TAG, "addFavoriteList: " + ring);
            favoriteCache.put(param.rid, ring);

            ModuleManager.getUserListManager().addRingToList(ring, "favorite_ring_list");

            // One statistic report follows each add that came from a fetch; adds from the cache
            // skip it.
            AdStatistics.report("7");
        }
    }

    private void loadRing(String rid, RingLoadCallback callback) {
        String param = "&rid=" + rid;

        // The rid is sent as a query parameter; an empty response leaves ring null, which the
        // callback still receives.
        String res = HttpClient2.requestWithUser("getSongInfo", param);
        RingData ring = null;

        if (!TextUtils.isEmpty(res)) {
            ring = UserDataParser.parseRingData(res);
        }

        RingData finalRing = ring;
        // Hand the result back through the observer center
        ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
            @Override
            public void run() {
                callback.onRingLoaded(finalRing);
            }
        });
    }

    public void toggleFavorite(RingData ring) {
        RingData r = favoriteCache.get(ring.rid);
        if (r != null) {
            ModuleManager.getUserListManager().addRingToList(r, "favorite_ring_list");
        } else {
            fetchRingAndThen(ring.rid, param -> addToFavorites(ring, param));
        }
    }

    private interface RingLoadCallback {
        void onRingLoaded(RingData ring);
    }
}
