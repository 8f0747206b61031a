package app.listener;

import com.soldaren.base.bean.RingCacheData;

/**
 * Does not extend ActivityEventListener. The names do not match the events: DownloadManager
 * reports a start as onCacheRemoved, progress as onCacheUpdated, the end as onCacheFailed, a
 * cancel as onCacheAdded and an error (with its negative code) as onCacheProgress, and the
 * implementers handle them so.
 */
public interface CacheListener {
    // 下载被取消
    void onCacheAdded(RingCacheData item);

    // 下载出错，code 为负的错误码
    void onCacheProgress(RingCacheData item, int code);

    // 开始下载
    void onCacheRemoved(RingCacheData item);

    // 下载进度变化
    void onCacheUpdated(RingCacheData item);

    // 下载完成
    void onCacheFailed(RingCacheData item);
}
