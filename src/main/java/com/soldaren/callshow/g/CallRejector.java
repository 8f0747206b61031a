/*
 * Strategy for ending the current call, returning whether the attempt reported success.
 */
package com.soldaren.callshow.g;

import android.content.Context;
import android.support.annotation.NonNull;

public interface CallRejector {
    boolean reject(@NonNull Context context);
}
