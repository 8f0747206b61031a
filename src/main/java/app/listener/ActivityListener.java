/*
 * Callback contract with one method, onActivityBound, that receives a non-null Activity; it
 * extends ActivityEventListener.
 */
package app.listener;

import android.app.Activity;
import android.support.annotation.NonNull;

import app.event.ActivityEventListener;

public interface ActivityListener extends ActivityEventListener {
    // 绑定Activity
    void onActivityBound(@NonNull Activity activity);
}
