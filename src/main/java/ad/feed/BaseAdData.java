/*
 * Keeps a FIFO queue of loaded ads for an AdLoader subclass and tops it up by calling loadAd
 * whenever it holds fewer than cacheSize. Subclasses supply init and loadAd and report results
 * through addAd, addAds or onLoadError. A waiting observer, held only weakly, receives the first
 * ad that arrives or an error, and is then dropped.
 */
package ad.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.core.base.log.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseAdData implements AdLoader {

    private final String TAG = BaseAdData.class.getSimpleName();
    private LinkedList<AdBase> rewardQueue;
    private WeakReference<UiConfigurable> loadedCallback;
    private boolean loading = false;
    private int cacheSize;

    public BaseAdData(String areaId) {
        this(1, areaId);
    }

    public BaseAdData(int adCount, String areaId) {
        this(adCount, areaId, null);
    }

    /**
     * Loading starts inside the constructor, right after init, so init must leave the subclass
     * ready for loadAd.
     */
    public BaseAdData(int adCount, String areaId, String code) {
        cacheSize = adCount;
        rewardQueue = new LinkedList<>();
        init(areaId, code);
        startLoad();
    }


    private void refillIfNeeded() {
        Logger.log(TAG, "reward add count : " + rewardQueue.size());
        // Example: with cacheSize 2, polling the queue down to one ad starts another load.
        if (rewardQueue.size() < cacheSize) {
            startLoad();
        }
    }

    private void notifyCallback() {
        if (loadedCallback != null) {
            UiConfigurable observer = loadedCallback.get();
            if (observer != null) {
                AdBase ad = rewardQueue.poll();
                if (ad != null) {
                    observer.onFetched(ad);
                } else {
                    observer.onError();
                }
                clearCallback();
            }
        }
    }

    private void startLoad() {
        loading = true;
        loadAd();
    }

    private void clearCallback() {
        if (this.loadedCallback != null) {
            this.loadedCallback.clear();
            this.loadedCallback = null;
        }
    }

    @Override
    public void onLoadError(int code, String msg) {
        loading = false;
        if (this.loadedCallback != null) {
            UiConfigurable observer = this.loadedCallback.get();
            if (observer != null) {
                observer.onError();
                clearCallback();
            }
        }
    }

    @Override
    public @Nullable AdBase pollAd() {
        AdBase ad = rewardQueue.poll();
        refillIfNeeded();
        return ad;
    }

    @Override
    public void requestAd(@NonNull UiConfigurable observer) {
        // With an empty queue the observer replaces any earlier one and is answered later by
        // notifyCallback or onLoadError. With a non-empty queue it is answered right away.
        if (rewardQueue.isEmpty()) {
            if (!loading) {
                startLoad();
            }
            observer.onFetchStart();
            loadedCallback = new WeakReference<>(observer);
        } else {
            AdBase ad = rewardQueue.poll();
            refillIfNeeded();
            observer.onFetched(ad);
        }
    }


    protected void addAd(AdBase ad) {
        loading = false;
        rewardQueue.offer(ad);
        notifyCallback();
        refillIfNeeded();
    }


    /**
     * An empty list still runs notifyCallback, which then reports onError to a waiting observer.
     */
    protected void addAds(List<AdBase> ads) {
        loading = false;
        rewardQueue.addAll(ads);
        notifyCallback();
        refillIfNeeded();
    }

}
