package com.soldaren.player;

import android.text.TextUtils;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects how long each ring or video was played ("rid:ms:background") and sends the records to
 * the log server in batches. Records not sent yet are kept in the preferences, so those of a
 * killed process go out on the next start (init).
 */
public class PlayRecorder {
    private static final String PREF_PENDING = "play_record_pending";
    private static final int BATCH_SIZE = 20;
    private static final List<String> records = new ArrayList<>();

    public void init() {
        synchronized (records) {
            String pending = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), PREF_PENDING, "");
            if (!StringUtils.isEmpty(pending) && records.isEmpty()) {
                for (String record : pending.split(",")) {
                    records.add(record);
                }
            }
            flush();
        }
    }

    public void release() {
        synchronized (records) {
            flush();
        }
    }

    /**
     * @param playedMs   how far the ring or video was played, in ms
     * @param background whether it played while the app was in the background
     */
    public static void recordPlay(int playedMs, boolean background, String rid) {
        if (StringUtils.isEmpty(rid) || playedMs <= 0) {
            return;
        }
        synchronized (records) {
            records.add(rid + ":" + playedMs + ":" + (background ? 1 : 0));
            if (records.size() >= BATCH_SIZE) {
                flush();
            } else {
                PrefsUtils.putStringPref(RingDDApp.getAppContext(), PREF_PENDING, TextUtils.join(",", records));
            }
        }
    }

    private static void flush() {
        if (records.isEmpty()) {
            return;
        }
        String joined = TextUtils.join(",", records);
        records.clear();
        PrefsUtils.putStringPref(RingDDApp.getAppContext(), PREF_PENDING, "");
        HttpClient2.sendLogAsync("play_record", "batch", "&records=" + HttpClient2.urlEncode(joined));
    }
}
