/*
 * Reports a string on success, or a code and message on failure.
 */
package com.soldaren.ringtone.tim;

public interface StringResultCallback {
    void onSuccess(String message);
    void onError(int code, String msg);
}
