/*
 * Shows a short success or failure toast when setting a ringtone finishes. It holds the context
 * only through a weak reference, so the listener does not keep the context alive.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.widget.Toast;

import com.soldaren.ringdyd.R;

import java.lang.ref.WeakReference;

final class ToastRingtoneListener implements RingtoneSetListener {
    private WeakReference<Context> contextRef;

    ToastRingtoneListener(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onComplete(int type, int simId) {
        // If the context has already been collected, the callback does nothing; type and simId are
        // unused.
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        Toast.makeText(context, R.string.core_ringtone_set_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        // Same guard as onComplete, followed by the failure message.
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        Toast.makeText(context, R.string.core_ringtone_set_fail, Toast.LENGTH_SHORT).show();
    }
}
