/*
 * Answers a call by sending a headset-hook press to another app's active media session. It starts
 * the notification listener service first, because getActiveSessions needs that listener
 * component. It then waits 300 ms on a Handler before querying the sessions.
 */
package com.soldaren.callshow.g;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;

import com.soldaren.callshow.CallShowNotificationListenerService;

import java.util.List;

class MediaSessionAnswerer implements CallAnswerer{

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void answer(@NonNull final Context context) {
        final MediaSessionManager mediaSessionManager = (MediaSessionManager)
                context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (null == mediaSessionManager) {
            return;
        }
        CallShowNotificationListenerService.start(context);

        // 延迟300毫秒后再分发耳机按键事件
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    ComponentName componentName = new ComponentName(context,
                            CallShowNotificationListenerService.class);
                    List<MediaController> controllers = mediaSessionManager.getActiveSessions
                            (componentName);
                    // Skips this app's own sessions and stops after the first other controller
                    // receives the down/up pair, so at most one session gets the key.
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
        }, 300);
    }
}
