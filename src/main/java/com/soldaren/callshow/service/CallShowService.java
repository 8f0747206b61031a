/*
 * Long-running service that receives call-state changes through PhoneStateService and passes them
 * to CallShowPresenter. On creation it registers with the presenter and goes foreground if the
 * presenter is enabled. Each start command may also go foreground on request, then handles the
 * wake extras, starts the daemon's dual process, broadcasts to a charge receiver, and returns
 * START_STICKY. On destroy it releases the presenter, the daemon's one-pixel helper and the
 * foreground notification.
 */
package com.soldaren.callshow.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.soldaren.callshow.R;
import com.soldaren.core.daemon.DaemonManager;

/**
 * 来电秀服务
 */
public class CallShowService extends PhoneStateService {
    private static final int NOTIFICATION_ID = 1000;
    private static final String TAG2 = "CallShowService";
    private static final String CHANNEL_ID = "call_show_service";

    @Override
    void onPhoneState(int state, String phoneNumber) {
        CallShowPresenter.getInstance().handleCallState(state, phoneNumber);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the daemon is initialised with the base context before the
        // listener and presenter are set up.
        super.attachBaseContext(newBase);
        // 初始化守护进程
        DaemonManager.getInstance().init(newBase);
    }

    private Notification buildNotification(@NonNull Context context) {
        createNotificationChannel(context);
        String text = context.getString(R.string.callshow_notification_title);
        //点击通知打开的activity
        Intent notificationIntent = new Intent();
        String activityName = context.getString(R.string.callshow_notification_intent_class);
        notificationIntent.setComponent(new ComponentName(context.getPackageName(), activityName));
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Uses NOTIFICATION_ID as the request code; FLAG_UPDATE_CURRENT makes an existing
        // PendingIntent with the same code take this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String description = context.getString(R.string.callshow_notification_description);
        // A zero vibration pattern and a null sound keep the notification silent before API 26;
        // from API 26 the channel settings take effect instead.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(text)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{0})
                .setSound(null)
                .setContentText(description)
                .setSmallIcon(R.drawable.callshow_app_icon)
                .build();
    }

    private void createNotificationChannel(@NonNull Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Calling createNotificationChannel again for an existing
        // id does not reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            String name = context.getString(R.string.callshow_notification_title);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
    }

    private void startForegroundCompat(@NonNull Service service) {
        // Below API 24 it also starts CsInnerService, which posts a notification under the same
        // NOTIFICATION_ID, removes it with stopForeground(true) and stops itself.
        if (isPreNougat()) {
            service.startService(new Intent(service, CsInnerService.class));
            service.startForeground(NOTIFICATION_ID, buildNotification(service));
        } else {
            service.startForeground(NOTIFICATION_ID, buildNotification(service));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG2, "onCreate: " + CallShowPresenter.getInstance().isEnabled());
        // super.onCreate has already registered the call-state listener before the presenter
        // receives the service.
        CallShowPresenter.getInstance().attachService(this);
        if (CallShowPresenter.getInstance().isEnabled()) {
            startForegroundCompat(this);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG2, "onDestroy: ");
        CallShowPresenter.getInstance().release();
        DaemonManager.getInstance().releaseOnePixel();
        stopForeground(true);
        super.onDestroy();
    }

    private boolean isPreNougat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG2, "onStartCommand: ");
        // Goes foreground only when the intent carries is_foreground_service=true. A null intent
        // (for example after a sticky restart) skips this and still reaches handleWakeIntent,
        // which returns on null.
        if (intent != null && intent.getBooleanExtra("is_foreground_service", false)) {
            startForegroundCompat(this);
        }
        CallShowPresenter.getInstance().handleWakeIntent(intent, flags, startId);
        DaemonManager.getInstance().startDualProcess(this);
        sendWakeBroadcast();
        return START_STICKY;
    }

    private void sendWakeBroadcast() {
        Intent intent = new Intent("com.soldaren.ringtone.ACTION_WAKE_CHARGE_SERVICE");
        // An explicit component means only that receiver in this package gets the broadcast.
        intent.setComponent(new ComponentName(getPackageName(), "com.soldaren.charge.ChargeWakeReceiver"));
        sendBroadcast(intent);
    }

    public static class CsInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // A blank Notification under the shared NOTIFICATION_ID, removed immediately by
            // stopForeground(true).
            startForeground(NOTIFICATION_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
