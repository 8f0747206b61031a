// A stand-in for the caller-ID number SDK's client of its number-information service and local
// cache (alnezo.NumberCacheClient is the SDK's, missing here; the service can't be had). It looks
// numbers up in the small number file it ships, stubs/alnezo/numbers.txt (the setting
// ringdd.numbers.data names another); downloads and uploads report "number info service
// unavailable" to their listeners.
package alnezo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sdk.number.block.api.service.DownloadListener;
import sdk.number.block.api.service.UploadListener;

/**
 * Client of the number-information service and its local cache: the cache is the shipped number
 * file. A query of a number or tag the file doesn't hold finds nothing (null).
 */
class NumberCacheClient {
    private static final String UNAVAILABLE = "number info service unavailable";

    private static volatile NumberCacheClient instance;

    private final List<String[]> lines = new ArrayList<>();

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
        File data = new File(System.getProperty("ringdd.numbers.data", "stubs/alnezo/numbers.txt"));
        try {
            for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    lines.add(line.split("\t"));
                }
            }
        } catch (Exception e) {
            // no number file: every query finds nothing
        }
    }

    private String[] find(String kind, String key) {
        for (String[] f : lines) {
            if (f[0].equals(kind) && f.length > 1 && f[1].equals(key)) {
                return f;
            }
        }
        return null;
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

    /** The number's name (its one item: name, category tag, marks), attribution and record. */
    NumberDetailData queryDetail(String number) {
        String[] f = find("number", number);
        if (f == null) {
            return null;
        }
        NumberDetailData d = new NumberDetailData();
        d.first = number;
        NumberItemData item = new NumberItemData();
        item.first = f[2];
        item.second = f[5];
        item.fourth = f[6];
        d.items = new ArrayList<>();
        d.items.add(item);
        d.phoneAttr = new PhoneAttrData();
        d.phoneAttr.first = f[3];
        d.phoneAttr.second = f[4];
        d.record = queryRecord(number);
        return d;
    }

    /** A tag by id: its id and name. */
    NumberTagData queryTag(String tag) {
        String[] f = find("tag", tag);
        if (f == null) {
            return null;
        }
        NumberTagData t = new NumberTagData();
        t.first = f[1];
        t.second = f[2];
        return t;
    }

    String queryValue(String key) {
        String[] f = find("value", key);
        return f == null ? null : f[2];
    }

    /** The number's category record: the number, its category tag, its marks and its name. */
    NumberRecordData queryRecord(String number) {
        String[] f = find("number", number);
        if (f == null) {
            return null;
        }
        NumberRecordData r = new NumberRecordData();
        r.first = number;
        r.second = f[5];
        r.third = f[6];
        r.fourth = f[2];
        return r;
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
