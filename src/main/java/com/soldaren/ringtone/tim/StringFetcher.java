/*
 * Fetches a string for a parameter and reports the result, or a bare error, to the nested
 * Callback.
 */
package com.soldaren.ringtone.tim;

public interface StringFetcher {
    void fetch(String param, Callback callback);

    interface Callback {
        void onError();
        void onSuccess(String result);
    }
}
