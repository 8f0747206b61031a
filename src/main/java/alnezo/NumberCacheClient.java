package alnezo;

import java.util.ArrayList;
import java.util.List;

import sdk.number.block.api.service.DownloadListener;
import sdk.number.block.api.service.UploadListener;

/**
 * Client of the number-information service and its local cache. The service is not available
 * here, so nothing is ever downloaded: every query finds no information (null), and downloads and
 * uploads report "number info service unavailable" to their listeners.
 */
class NumberCacheClient {
    private static final String UNAVAILABLE = "number info service unavailable";

    private static volatile NumberCacheClient instance;

    static NumberCacheClient getInstance() {
        if (instance == null) {
            synchronized (NumberCacheClient.class) {
                if (instance == null) {
                    instance = new NumberCacheClient();
                }
            }
        }
        return instance;
    }

    private NumberCacheClient() {
    }

    /**
     * One entry per query, in order; null where nothing is known about the number.
     */
    List<NumberDetailData> queryDetails(List<CacheEntry> entries, long timestamp) {
        List<NumberDetailData> list = new ArrayList<>();
        for (CacheEntry entry : entries) {
            list.add(queryDetail(entry.second));
        }
        return list;
    }

    NumberDetailData queryDetail(String number) {
        return null;
    }

    NumberTagData queryTag(String tag) {
        return null;
    }

    String queryValue(String key) {
        return null;
    }

    NumberRecordData queryRecord(String number) {
        return null;
    }

    /**
     * Fetches the information of entries into the cache; withOptions tells whether options holds
     * sync options.
     */
    void download(List<CacheEntry> entries, boolean withOptions, int options, DownloadListener listener) {
        if (listener != null) {
            listener.onFailed(UNAVAILABLE);
        }
    }

    void upload(String token, List<DownloadRecord> records, UploadListener listener) {
        if (listener != null) {
            listener.onFailed(UNAVAILABLE);
        }
    }
}
