/*
 * Strategy for answering an incoming call; CallHelper picks one implementation by platform level.
 */
package com.soldaren.callshow.g;

import android.content.Context;
import android.support.annotation.NonNull;

public interface CallAnswerer {
    void answer(@NonNull Context context);
}
