/*
 * Supplies a fresh UserSigProvider on each getFetcher() call, so signatures are fetched through
 * the genUserSig endpoint.
 */
package com.soldaren.util.chatroom;

import com.soldaren.ringtone.tim.FetcherProvider;
import com.soldaren.ringtone.tim.StringFetcher;

public class UserSigProviderFactory implements FetcherProvider {
    @Override
    public StringFetcher getFetcher() {
        return new UserSigProvider();
    }
}
