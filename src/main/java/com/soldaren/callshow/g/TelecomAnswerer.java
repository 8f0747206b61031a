/*
 * Answers a call on O and above with TelecomManager.acceptRingingCall. If that throws, for example
 * without the answer-calls permission, it falls back to pressing the headset-hook key on another
 * app's media session.
 */
package com.soldaren.callshow.g;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import com.soldaren.callshow.CallShowNotificationListenerService;

import java.util.List;

class TelecomAnswerer implements CallAnswerer {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void answerViaMediaSession(Context context) {
        final MediaSessionManager mediaSessionManager = (MediaSessionManager)
                context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (null == mediaSessionManager) {
            return;
        }

        CallShowNotificationListenerService.start(context);

        try {
            ComponentName componentName = new ComponentName(context,
                    CallShowNotificationListenerService.class);
            List<MediaController> controllers = mediaSessionManager.getActiveSessions
                    (componentName);
            // Only the first controller from another package gets the down/up press; sessions
            // owned by this app are skipped.
            for (int i = 0; i < controllers.size(); i++) {
                MediaController mediaController = controllers.get(i);
                if (mediaController != null) {
                    if (!mediaController.getPackageName().equals(componentName
                .getPackageName())) {
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent
                                .ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent
                                .ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void answer(@NonNull Context context) {
        // Guards the O-only API, so calling this on an older level does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        TelecomManager telecomManager = (TelecomManager)context.getSystemService(Context
                .TELECOM_SERVICE);
        if (null == telecomManager) {
            return;
        }

        try {
            // Any exception, not only a security one, is logged and then triggers the
            // media-session fallback.
            telecomManager.acceptRingingCall();
        } catch(Exception e) {
            e.printStackTrace();
            answerViaMediaSession(context);
        }
    }
}
