/*
 * Answers a call by dispatching a headset-hook key press, down then up, through AudioManager; a
 * missing audio service makes it do nothing.
 */
package com.soldaren.callshow.g;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;

class MediaKeyAnswerer implements CallAnswerer {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void answer(@NonNull Context context) {
        AudioManager mAudioManager = (AudioManager)context.getSystemService(Context
                .AUDIO_SERVICE);
        if (null == mAudioManager) {
            return;
        }
        // Both events are sent so receivers see a complete press rather than a key held down.
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent keyUP = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK);
        mAudioManager.dispatchMediaKeyEvent(key);
        mAudioManager.dispatchMediaKeyEvent(keyUP);
    }
}
