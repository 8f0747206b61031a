/*
 * Reject strategy that does nothing: reject always reports failure and isSupported always reports
 * false.
 */
package com.soldaren.callshow.g;

import android.content.Context;
import android.support.annotation.NonNull;

class NoopCallRejector implements CallRejector {

    @Override
    public boolean reject(@NonNull Context context) {
        return false;
    }

    public static boolean isSupported () {
        return false;
    }
}
