/*
 * Contract for a call-show controller over data of type T: a listener, starting from an activity
 * or a bound fragment, forwarding activity results, and release.
 */
package com.soldaren.ui.video.callshow;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public interface CallshowController<T> {
    void setListener(TimUserHelper listener);

    void start(@NonNull Activity activity, T data);

    void bindFragment(@NonNull Fragment fragment, T data);

    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    void release();
}
