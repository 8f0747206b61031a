/*
 * Callback that receives two views together in one call.
 */
package com.soldaren.ringtone.tim;

import android.view.View;

public interface DualViewListener {
    void onViewPair(View first, View second);
}
