/*
 * One callback, onVolumeChanged, passing the new volume as an int.
 */
package app.listener;

import app.event.ActivityEventListener;

public interface VolumeListener extends ActivityEventListener {
    // 音量变化
    void onVolumeChanged(int volume);
}
