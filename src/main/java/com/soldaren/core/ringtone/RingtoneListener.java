/*
 * Adds a callback for checked file paths and URLs; either list may be null.
 */
package com.soldaren.core.ringtone;

import android.support.annotation.Nullable;

import java.util.List;

public interface RingtoneListener extends RingtoneSetListener{
    void onPathsChecked(@Nullable List<String> files, @Nullable List<String> urls);
}
