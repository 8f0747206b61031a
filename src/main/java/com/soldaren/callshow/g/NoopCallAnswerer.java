/*
 * Answer strategy that ignores the request and leaves the call untouched.
 */
package com.soldaren.callshow.g;

import android.content.Context;
import android.support.annotation.NonNull;

class NoopCallAnswerer implements CallAnswerer {
    @Override
    public void answer(@NonNull Context context) {
        // do nothing
    }
}
