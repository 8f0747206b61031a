// A stand-in for Umeng push (com.umeng.message), which no registry serves. Holds only what the app
// calls.
package com.umeng.message;

/**
 * Result of registering the device with the push service.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
