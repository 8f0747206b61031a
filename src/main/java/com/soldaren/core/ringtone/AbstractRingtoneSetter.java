/*
 * Routes a notification-sound request to one or both SIM slots. Slot 0 writes both slot sounds and
 * falls back to the superclass version when either write fails, slot 1 writes only the first, and
 * every other value writes only the second.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

abstract class AbstractRingtoneSetter extends BaseRingtoneSetter implements NotificationSetter {

    @Override
    public boolean setSoundForSlotUri(int slot, @NonNull Context context, @NonNull Uri uri, @NonNull String fileName, String title) {
        // Slot 0 succeeds only if both writes return true without throwing; e.g. first true and
        // second throwing gives false, which hands the request over to super.
        if (slot == 0) {
            boolean result = false;
            try {
                result |= setNotificationSound(context, uri, fileName, title);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                result &= setNotificationSimTwoSound(context, uri, fileName, title);
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }

            if (result) {
                return true;
            } else {
                return super.setSoundForSlotUri(slot, context, uri, fileName, title);
            }
        } else if (slot == 1) {
            try {
                return setNotificationSound(context, uri, fileName, title);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            try {
                return setNotificationSimTwoSound(context, uri, fileName, title);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

}
