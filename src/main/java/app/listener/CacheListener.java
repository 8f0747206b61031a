package app.listener;

import com.soldaren.base.bean.RingCacheData;

/**
 * Does not extend ActivityEventListener; cache progress is reported as an int percent.
 */
public interface CacheListener {
    // 项目有新缓存
    void onCacheAdded(RingCacheData item);

    // 缓存进度变化
    void onCacheProgress(RingCacheData item, int percent);

    // 项目删除了缓存
    void onCacheRemoved(RingCacheData item);

    // 缓存值发生变化
    void onCacheUpdated(RingCacheData item);

    // 缓存失败了
    void onCacheFailed(RingCacheData item);
}
