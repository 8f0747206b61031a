// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls.
package com.yanzhenjie.permission;

/**
 * Called with the result of a request: the permissions concerned, or null for requests that have
 * no permission list (notification, write settings).
 */
public interface Action<T> {
    void onAction(T data);
}
