// A stand-in for the Tencent TUIKit UI kit (com.tencent.qcloud.tim.uikit, shipped with the Tencent IM
// SDK as source), which no registry this project uses serves. Only what the project's code calls is here.
package com.tencent.qcloud.tim.uikit.component;

/**
 * Plays voice messages. The stand-in chat shows no voice messages, so nothing is ever playing.
 */
public class AudioPlayer {
    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public void stopPlay() {
    }
}
