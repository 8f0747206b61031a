/*
 * Process-wide singleton that picks one MediaRingtoneProvider implementation for the current ROM
 * and forwards each of its overridden getter and setter calls to it unchanged. The choice is made
 * once, when the instance is first created. Callers can probe optional abilities through the two
 * supports methods, which answer only when the chosen delegate also implements the matching extra
 * interface.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.soldaren.tools.os.RomUtils;

/**
 * 调用这个类来设置铃声，
 */

class RingtoneDispatcher implements SoundSetter, RingtoneGetter {
    /**
     * Assigned once in the constructor and never replaced, so every call for the life of the
     * process reaches the same implementation.
     */
    private final MediaRingtoneProvider delegate;

    /**
     * The instance is created when getInstance first touches this holder class, and JVM class
     * initialization makes that happen once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static RingtoneDispatcher instance = new RingtoneDispatcher();
    }

    static RingtoneDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Checks run in a fixed order and the first match wins, so a ROM passing several tests, such
     * as an Oppo device that also passes usesSettingsRingtone, gets the earlier
     * OppoRingtoneSetter; plain MediaRingtoneProvider is the fallback.
     */
    private RingtoneDispatcher() {
        if (RomUtils.isOppo()) {
            delegate = new OppoRingtoneSetter();
        } else if (RomUtils.usesSettingsRingtone()) {
            delegate = new SettingsRingtoneSetter();
        } else if (RomUtils.usesSlotRingtoneSettings()) {
            delegate = new SlotRingtoneSettings();
        } else if (RomUtils.usesDefaultSoundSettings()) {
            delegate = new DefaultSoundSettings();
        } else if (RomUtils.usesSettingsRingtoneWithPaths()) {
            delegate = new SettingsRingtoneWithPaths();
        } else if (RomUtils.usesSettingsRingtoneSimple()) {
            delegate = new SettingsRingtoneSimple();
        } else if (RomUtils.usesDualSimRingtone()) {
            delegate = new DualSimRingtoneSetter();
        } else if (RomUtils.usesPhoneSettingsRingtone()) {
            delegate = new PhoneSettingsRingtoneSetter();
        } else if (RomUtils.isGionee()) {
            delegate = new GioneeRingtoneSetter();
        } else {
            delegate = new MediaRingtoneProvider();
        }
    }

    @Override
    public RingtoneInfo getRingtone(int ringtoneType, @NonNull Context ctx) {
        return delegate.getRingtone(ringtoneType, ctx);
    }

    /**
     * Answers through NotificationSetter.canSetNotificationSound when the delegate implements that
     * interface; any other delegate yields false without being asked.
     */
    boolean supportsRingtoneSetting(@NonNull Context context) {
        if (delegate instanceof NotificationSetter) {
            return ((NotificationSetter) delegate).canSetNotificationSound(context);
        }
        return false;
    }

    @Override
    public boolean setRingtoneByName(@NonNull Context ctx, String name, @NonNull Uri uri) {
        return delegate.setRingtoneByName(ctx, name, uri);
    }

    @Override
    public RingtoneInfo getDefaultRingtone(@NonNull Context ctx) {
        return delegate.getDefaultRingtone(ctx);
    }

    /**
     * Answers through RingtoneSetter.canSetRingtone when the delegate implements it; any other
     * delegate yields false.
     */
    boolean supportsRingtoneUpdate(@NonNull Context ctx) {
        if (delegate instanceof RingtoneSetter) {
            return ((RingtoneSetter) delegate).canSetRingtone(ctx);
        }
        return false;
    }

    @Override
    public boolean setSoundForSlot(int slot, @NonNull Context ctx, @NonNull Uri uri, @NonNull String filePath, String title) {
        return delegate.setSoundForSlot(slot, ctx, uri, filePath, title);
    }

    @Override
    public RingtoneInfo getNotification(int slot, @NonNull Context ctx) {
        return delegate.getNotification(slot, ctx);
    }

    @Override
    public boolean setAlarmSound(@NonNull Context ctx, @NonNull Uri uri, @NonNull String filePath, String title) {
        return delegate.setAlarmSound(ctx, uri, filePath, title);
    }

    @Override
    public boolean setDefaultAlarm(@NonNull Context ctx, @NonNull Uri uri) {
        return delegate.setDefaultAlarm(ctx, uri);
    }

    @Override
    public boolean setSoundForSlotUri(int slot, @NonNull Context ctx, @NonNull Uri uri, @NonNull String filePath, String title) {
        return delegate.setSoundForSlotUri(slot, ctx, uri, filePath, title);
    }
}
