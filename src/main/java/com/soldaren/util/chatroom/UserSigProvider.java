package com.soldaren.util.chatroom;

import com.soldaren.ringtone.tim.StringFetcher;
import com.soldaren.util.RingHttpRequest;

class UserSigProvider implements StringFetcher {
    @Override
    public void fetch(String userId, final Callback callback) {
        // userId is appended without URL encoding.
        String paras = "&userId=" + userId;
        RingHttpRequest.get("genUserSig", paras, new RingHttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // Passes the raw response body through unchanged as the signature.
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                callback.onError();
            }
        });
    }
}
