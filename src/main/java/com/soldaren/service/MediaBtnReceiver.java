/*
 * Turns media-button broadcasts into commands on the PlayerService that PlayerServiceManager
 * provides. onReceive filters the key event. The play, pause, stop, next and previous keys act at
 * once behind ActionThrottle. The headset hook is tracked from key down to key up and passed to
 * handleMediaKeyUp, which tells long presses apart from single, double and triple taps. Press
 * state lives in static fields and one static Handler, so it carries over between broadcasts even
 * when each broadcast gets a new receiver instance. setMediaButtonReceiver registers this class
 * with AudioManager or removes it.
 */
package com.soldaren.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;

import com.soldaren.player.PlayerService;
import com.soldaren.util.ActionThrottle;
import com.soldaren.util.PlayerServiceManager;

import app.core.base.log.Logger;

public class MediaBtnReceiver extends BroadcastReceiver {
    /**
     * True between an accepted ACTION_DOWN and its ACTION_UP. Repeated downs while the key is held
     * are ignored, so lastDownTime keeps the first one.
     */
    private static boolean keyDown;
    /**
     * Holds the pending delayed tap action. Each new tap clears all of its callbacks before
     * posting, so only the action for the latest count fires.
     */
    private static Handler handler = new Handler();
    /**
     * Counts the taps within the current multi-press window. It resets on long presses, on medium
     * presses and when the gap since lastPressTime is over 250 ms.
     */
    private static int pressCount = 0;
    private static long lastPressTime = 0;
    private static final int MULTI_PRESS_WINDOW_MS = 250;
    private static long lastDownTime = 0;
    private static final int LONG_PRESS_MS = 1000;
    private static final int PRESS_DEBOUNCE_MS = 500;
    private final String logTag = "MediaButtonReceiver";

    // Long press plays the previous song; short presses are counted to pick play/pause, next or previous.
    private void handleMediaKeyUp(long upTime, Context context) {
        final PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
        if (playerService == null) {
            return;
        }
        // Example: with a key down at 1000, an up at 2100 gives 1100 ms, a long press. An up at
        // 1150 gives 150 ms, a tap. An up at 1600 gives 600 ms, which is neither, so the last
        // branch toggles at once.
        long elapsed = upTime - lastDownTime;
        Logger.debug(this.logTag, "elapsed time: " + elapsed);
        if (elapsed >= LONG_PRESS_MS) {
            pressCount = 0;
            Logger.debug(this.logTag, "play_pre");
            playerService.playPrevious();
        } else if (elapsed <= MULTI_PRESS_WINDOW_MS) {
            // The gap is measured between key-up times. Taps released at 1000 and 1200 are 200 ms
            // apart, so the count goes to 1 and then 2. The pending play/pause is replaced by
            // play-next, which fires 250 ms after the second release.
            if (upTime - lastPressTime > MULTI_PRESS_WINDOW_MS) {
                pressCount = 0;
            }
            pressCount++;
            lastPressTime = upTime;
            Logger.debug(this.logTag, "Press time:" + pressCount);
            // A fourth quick tap matches no branch and posts nothing, so the action queued by the
            // third tap still runs.
            int i = pressCount;
            if (i == 1) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(MediaBtnReceiver.this.logTag, "play or stop");
                        MediaBtnReceiver.this.togglePlayPause();
                    }
                }, MULTI_PRESS_WINDOW_MS);
            } else if (i == 2) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(MediaBtnReceiver.this.logTag, "play next");
                        playerService.playNext(false);
                    }
                }, MULTI_PRESS_WINDOW_MS);
            } else if (i == 3) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(MediaBtnReceiver.this.logTag, "play previous");
                        playerService.playPrevious();
                    }
                }, MULTI_PRESS_WINDOW_MS);
            }
        } else {
            // A press held between 250 and 1000 ms acts at once instead of waiting for more taps,
            // and it also starts a fresh count.
            pressCount = 0;
            lastPressTime = upTime;
            Logger.debug(this.logTag, "playOrStop");
            togglePlayPause();
        }
    }

    private void togglePlayPause() {
        PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
        if (playerService == null) {
            return;
        }
        if (playerService.getPlayState() == PlayerService.STATUS_PLAYING) {
            playerService.pause();
        } else {
            playerService.resume();
        }
    }

    /**
     * Registers when register is true and unregisters otherwise, through reflection. Any failure, such as
     * a missing method, is swallowed and the caller gets no signal.
     */
    public static void setMediaButtonReceiver(Context context, boolean register) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The component names this receiver class, so registered media buttons are delivered
            // to onReceive.
            ComponentName componentName = new ComponentName(context, MediaBtnReceiver.class);
            if (register) {
                AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class).invoke(audioManager, componentName);
            } else {
                AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", ComponentName.class).invoke(audioManager, componentName);
            }
        } catch (Throwable th) {
            th.getMessage();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with no key event, or that arrive before a player service exists, are
        // dropped.
        KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent == null) {
            return;
        }
        PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
        if (playerService == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            int keyCode = keyEvent.getKeyCode();
            int keyAction = keyEvent.getAction();
            long eventTime = keyEvent.getEventTime();
            Logger.debug(this.logTag, eventTime + ", KeyCode: " + keyCode + ", KeyAction:" + keyAction);
            // These are Android key codes: 79 headset hook, 85 play/pause, 86 stop, 87 next, 88
            // previous, 126 play, 127 pause. Codes 85, 126 and 127 reach the throttled handler
            // below, and 86 toggles behind the same throttle.
            if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK) {
                // Play and pause skip the switch and go straight to the throttled block below.
                if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // This case breaks out of the switch so that play/pause shares the
                            // throttled handling below with play and pause; every other case
                            // returns.
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            if (!ActionThrottle.isAllowed(this.logTag, PRESS_DEBOUNCE_MS)) {
                                return;
                            }
                            if (playerService.getPlayState() == PlayerService.STATUS_PLAYING) {
                                playerService.pause();
                                return;
                            } else {
                                playerService.resume();
                                return;
                            }
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            Logger.debug(this.logTag, "receive msg KEYCODE_MEDIA_NEXT");
                            if (ActionThrottle.isAllowed(this.logTag, PRESS_DEBOUNCE_MS)) {
                                Logger.debug(this.logTag, "play next");
                                playerService.playNext(false);
                                return;
                            }
                            return;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            Logger.debug(this.logTag, "receive msg KEYCODE_MEDIA_PREVIOUS");
                            // Unlike next and stop, previous is gated by ActionThrottle.isReady,
                            // which takes no debounce argument.
                            if (ActionThrottle.isReady(this.logTag)) {
                                Logger.debug(this.logTag, "play previous");
                                playerService.playPrevious();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                if (ActionThrottle.isAllowed(this.logTag, PRESS_DEBOUNCE_MS)) {
                    // 126 only plays and 127 only pauses, so either does nothing when the state
                    // already matches; 85 toggles.
                    if (playerService.getPlayState() == PlayerService.STATUS_PLAYING) {
                        if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY) {
                            playerService.pause();
                        }
                        return;
                    } else {
                        if (keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                            playerService.resume();
                        }
                        return;
                    }
                }
                return;
            }
            Logger.debug(this.logTag, "receive msg KEYCODE_MEDIA_PLAY_PAUSE");
            // Only the headset hook reaches this point. keyDown pairs each down with its up, so an
            // up with no recorded down is ignored.
            if (keyAction == KeyEvent.ACTION_DOWN) {
                if (keyDown) {
                    return;
                }
                lastDownTime = eventTime;
                keyDown = true;
            } else if (keyAction == KeyEvent.ACTION_UP) {
                if (!keyDown) {
                    return;
                }
                Logger.debug(this.logTag, "up+" + eventTime);
                keyDown = false;
                handleMediaKeyUp(eventTime, context);
            }
        }
    }
}
