/*
 * Reports success with no value, or failure with a code and message.
 */
package com.soldaren.ringtone.tim;

public interface ResultCallback {
    void onSuccess();
    void onError(int code, String msg);
}
