/*
 * Fetches a user signature for the given user id from the "genUserSig" endpoint. On success the
 * raw response string is passed on unchanged; any failure becomes onError without its code or
 * message.
 */
package com.soldaren.util.chatroom;

import com.soldaren.ringtone.tim.StringFetcher;
import com.soldaren.util.HttpClient2;

class UserSigProvider implements StringFetcher {
    @Override
    public void fetch(String userId, final Callback callback) {
        String paras = "&userId=" + userId;
        HttpClient2.requestWithUserCallback("genUserSig", paras, new HttpClient2.StringResultCallback() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                callback.onError();
            }
        });
    }
}
