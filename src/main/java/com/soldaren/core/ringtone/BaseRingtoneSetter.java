/*
 * Writes ringtone sounds per SIM slot and builds the alarm-sound request on top of both slot
 * routines. Slot 0 covers both SIMs and falls back to the superclass, while slot 1 and any other
 * value each target a single SIM; exceptions become false.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;

abstract class BaseRingtoneSetter extends MediaRingtoneProvider implements RingtoneSetter {

    @Override
    public boolean setSoundForSlot(int slot, @NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) {
        if (slot == 0) {
            boolean result = false;
            try {
                result |= setRingtone(context, uri, fileName, title);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            // Runs whether or not the first write succeeded, so the default ringtone is updated
            // even when the slot-one write fails.
            setDefaultRingtone(context, RingtoneManager.TYPE_RINGTONE, uri);

            try {
                result &= setRingtoneSimTwo(context, uri, fileName, title);
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }

            if (result) {
                return true;
            } else {
                return super.setSoundForSlot(slot, context, uri, fileName, title);
            }
        } else if (slot == 1) {
            try {
                return setRingtone(context, uri, fileName, title);
            } catch (Exception ex) {
                ex.printStackTrace();
                // On failure the default ringtone is still written, but the method reports false
                // regardless.
                setDefaultRingtone(context, RingtoneManager.TYPE_RINGTONE, uri);
                return false;
            }
        } else {
            try {
                return setRingtoneSimTwo(context, uri, fileName, title);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public boolean setAlarmSound(@NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) {
        // Short-circuits: the notification step runs only if the ringtone step succeeds, and the
        // default alarm is written only if both do.
        return setSoundForSlot(0, context, uri, fileName, title)
                && setSoundForSlotUri(0, context, uri, fileName, title)
                && setDefaultAlarm(context, uri);
    }

}
