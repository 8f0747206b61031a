/*
 * Implements every Application.ActivityLifecycleCallbacks method with an empty body, so a subclass
 * overrides only the callbacks it needs. RingDDApp subclasses it anonymously and overrides only
 * onActivityStarted, to track the current activity. The class is package-private, so it is visible
 * only inside com.soldaren.ringtone.
 */
package com.soldaren.ringtone;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Application.ActivityLifecycleCallbacks的空实现。
 */
class EmptyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
