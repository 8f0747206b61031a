// A stand-in for AndPermission (com.yanzhenjie.permission), which the build gets from no registry.
// Holds only what the app calls.
package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Explains a request to the user before it goes on; the executor continues or cancels it.
 */
public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
