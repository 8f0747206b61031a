package com.soldaren.core.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** Which keys a ringtone goes to: chosen by the phone's maker, per SIM slot (0 both, 1 first, 2 second). */
@RunWith(RobolectricTestRunner.class)
public class VendorRingtoneTest {
    private final Context phone = RuntimeEnvironment.getApplication();
    private final ContentResolver settings = phone.getContentResolver();
    private final Uri ring = Uri.parse("content://media/external_primary/audio/media/7");

    /** The dispatcher as the app builds it once on this maker's phone. */
    private RingtoneDispatcher on(String maker) {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        return ReflectionHelpers.callConstructor(RingtoneDispatcher.class);
    }

    @Test
    public void xiaomiKeepsARingtonePerSlot() {
        RingtoneDispatcher xiaomi = on("Xiaomi");
        assertTrue(xiaomi.setSoundForSlot(RingtoneBuilder.TYPE_SLOT_TWO, phone, ring, "/sdcard/a.mp3", "a"));
        assertEquals(ring.toString(), Settings.System.getString(settings, "ringtone_sound_slot_2"));
        assertNull(Settings.System.getString(settings, "ringtone_sound_slot_1"));

        assertTrue(xiaomi.setSoundForSlotUri(0, phone, ring, "/sdcard/a.mp3", "a"));
        assertEquals(ring.toString(), Settings.System.getString(settings, "sms_received_sound_slot_1"));
        assertEquals(ring.toString(), Settings.System.getString(settings, "sms_received_sound_slot_2"));
    }

    @Test
    public void oppoSecondSlotAndAlarmUseItsOwnKeys() {
        RingtoneDispatcher oppo = on("OPPO");
        assertTrue(oppo.setSoundForSlot(RingtoneBuilder.TYPE_SLOT_TWO, phone, ring, "/sdcard/a.mp3", "a"));
        assertEquals(ring.toString(), Settings.System.getString(settings, "ringtone_sim2"));
        assertTrue(oppo.setDefaultAlarm(phone, ring));
        assertEquals(ring.toString(), Settings.System.getString(settings, "oppo_default_alarm"));
        assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(phone, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void otherPhonesSetTheOneDefaultWhateverTheSlot() {
        RingtoneDispatcher plain = on("Google");
        assertTrue(plain.setSoundForSlot(RingtoneBuilder.TYPE_SLOT_TWO, phone, ring, "/sdcard/a.mp3", "a"));
        assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(phone, RingtoneManager.TYPE_RINGTONE));
        assertNull(Settings.System.getString(settings, "ringtone_sound_slot_2"));
    }
}
