/*
 * Supplies a StringFetcher to whoever asks for one.
 */
package com.soldaren.ringtone.tim;

public interface FetcherProvider {
    StringFetcher getFetcher();
}
