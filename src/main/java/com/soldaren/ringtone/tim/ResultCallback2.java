package com.soldaren.ringtone.tim;

/**
 * Outcome of an operation with a result value. onError gives a code and a message.
 */
public interface ResultCallback2<T> {
    void onSuccess(T result);
    void onError(int code, String msg);
}
