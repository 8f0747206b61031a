/*
 * Process-wide singleton that tracks the sheet whose live room is current and keeps its listeners,
 * its chat session and the radio in step with it. Chat events go to a registered chat listener
 * when one is set; otherwise text from the current sheet's room is passed to LiveRadioManager as a
 * command. Radio callbacks refresh the current sheet's online count and background image when the
 * sheet id matches. The usual order is setSheet, then startSession to open a chat session for that
 * room, stopSession to drop the chat listener and leave video mode, and quitLiveRing to exit the
 * room and clear everything.
 */
package com.soldaren.ui.chat;

import android.content.Context;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.chat.v2.ChatRoomJoiner;
import com.soldaren.ui.chat.v2.RingChatV2Activity;
import com.soldaren.util.LiveRadioManager;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.StringUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

public class LiveRingManager implements LiveRadioManager.RadioListener, GroupCustomEventHandler.MessageListener {

    private static final String TAG = "LiveRingManager";

    /**
     * The sheet whose room is current; null before setSheet and after quitLiveRing. Radio
     * callbacks match against its sheet id in string form.
     */
    private MideRexInfo currentSheet;
    private final List<LiveRingListener> listeners = new ArrayList<>();
    /**
     * Created by startSession, pointed at a new room by setSheet, and destroyed and nulled by
     * quitLiveRing; null while no session is open.
     */
    private GroupCustomEventHandler chatSession;
    /**
     * When set, every chat event goes here instead of to the radio; stopSession clears it.
     */
    private GroupCustomEventHandler.MessageListener chatListener;

    private LiveRingManager() {
    }

    /**
     * Holder is initialised on the first call, so the single instance is built lazily and only
     * once, since the JVM initialises a class under a lock.
     */
    public static LiveRingManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is called once per
     * notification.
     */
    public void addListener(LiveRingListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setChatListener(GroupCustomEventHandler.MessageListener messageListener) {
        chatListener = messageListener;
    }

    @Override
    public void onChatEvent(ChatEvent event) {
        if (chatListener != null) {
            chatListener.onChatEvent(event);
        } else {
            // Without a chat listener, text messages of the current room are passed on to the radio
            if (event instanceof TextChatEvent) {
                TextChatEvent textEvent = (TextChatEvent) event;
                String txt = textEvent.getText();

                if (StringUtils.isEmpty(txt)) {
                    return;
                }

                MideRexInfo info = currentSheet;
                String roomId = event.getRoomId();

                // Messages from any other room are dropped; the sheet id is turned into a string
                // for the radio, e.g. sheet id 42 becomes "42".
                if (info != null && info.getRoomId() != null
                        && info.getRoomId().equals(roomId)) {
                    LiveRadioManager.getInstance().handleCommand(String.valueOf(info.getSheetId()), txt);
                }
            }
        }
    }

    public void removeListener(LiveRingListener listener) {
        listeners.remove(listener);
    }

    private void notifyCleared() {
        for (LiveRingListener ref : listeners) {
            ref.onCleared();
        }
    }

    private void notifySheetChanged(MideRexInfo sheet) {
        for (LiveRingListener ref : listeners) {
            ref.onSheetChanged(sheet);
        }
    }

    /**
     * Sends the room exit for the current sheet, only for a logged-in user with a non-empty uid;
     * the user counts as owner when the uid equals the sheet's author id.
     */
    private void sendRoomEntry() {
        if (currentSheet == null) {
            return;
        }

        if (ModuleManager.getUserInfoManager().isLoggedIn()) {
            String uid = ModuleManager.getUserInfoManager().getUid();

            if (!StringUtils.isEmpty(uid)) {
                boolean isOwner = uid.equals(currentSheet.getAuthorId());
                ChatRoomJoiner.exitRoom(currentSheet.getRoomId(), isOwner);
            }
        }
    }

    public void setSheet(MideRexInfo sheet) {
        // Compared by reference, so passing the same object again does nothing, while a different
        // object for the same sheet still counts as a change and notifies listeners.
        if (currentSheet != sheet) {
            if (chatSession != null) {
                // An open session is moved to the new sheet's room, which relies on sheet being
                // non-null whenever a session exists.
                chatSession.setGroupId(sheet.getRoomId());
            }

            currentSheet = sheet;
            notifySheetChanged(sheet);
        }
    }

    /**
     * Starts the room screen for the current sheet, resuming paused playback first; a null context
     * falls back to the application context, and nothing happens without a current sheet.
     */
    public void openRoom(Context context) {
        if (context == null) {
            context = RingDDApp.getAppContext();
        }

        if (currentSheet != null) {
            PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();

            if (ps != null && ps.getPlayState() == PlayerService.STATUS_PAUSED) {
                ps.resume();
            }

            RingChatV2Activity.start(context, currentSheet);
        }
    }

    @Override
    public void onRadioInfo(String sheetId, int onlineNum, long ringTime, long ringEnd, ArrayList<RingData> playList) {
        if (currentSheet != null && sheetId != null
                && sheetId.equals(String.valueOf(currentSheet.getSheetId()))) {
            // Only the online count is taken from the radio info, and listeners hear of it only on
            // a change: 10 to 12 notifies, 12 to 12 does not.
            if (onlineNum != currentSheet.getOnline()) {
                currentSheet.setOnline(onlineNum);
                notifySheetChanged(currentSheet);
            }
        }
    }

    @Override
    public void onRoomImageChanged(String sheetId, String imgUrl) {
        if (currentSheet != null && sheetId != null
                && sheetId.equals(String.valueOf(currentSheet.getSheetId()))) {
            // The background image is updated in place without notifying listeners.
            currentSheet.setBgImg(imgUrl);
        }
    }

    /**
     * Puts the player in video mode and opens a chat session whose messages come back to
     * onChatEvent.
     */
    public void startSession() {
        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        if (ps != null) {
            ps.setVideoMode(true);
        }

        // A session left from an earlier room screen is replaced, and the new one listens to the
        // current sheet's room at once, since setSheet only retargets on a change of sheet.
        if (chatSession != null) {
            chatSession.destroy();
        }
        chatSession = new GroupCustomEventHandler(RingDDApp.getAppContext());
        chatSession.setListener(this);
        if (currentSheet != null) {
            chatSession.setGroupId(currentSheet.getRoomId());
        }
    }

    public MideRexInfo getSheet() {
        return currentSheet;
    }

    public void stopSession() {
        // Clearing chatListener sends later text events back to the radio route in onChatEvent;
        // the radio is then reset and given this manager as its listener.
        chatListener = null;
        LiveRadioManager.getInstance().reset();
        LiveRadioManager.getInstance().setRadioListener(this);

        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        if (ps != null) {
            ps.setVideoMode(false);
        }
    }

    public void notifySheetUpdated(MideRexInfo sheet) {
        // Listeners hear of an update only for a sheet with the same id as the current one; a null
        // argument or no current sheet ends the call.
        if (sheet == null || currentSheet == null || sheet.getSheetId() != currentSheet.getSheetId()) {
            return;
        }

        for (LiveRingListener ref : listeners) {
            ref.onSheetUpdated(sheet);
        }
    }

    /**
     * Order-mode changes are not acted on here.
     */
    @Override
    public void onOrderModeChanged(String sheetId, int mode) {
    }

    public void quitLiveRing() {
        Logger.log(TAG, "quitLiveRing: ");
        LiveRadioManager.getInstance().exitRoom();

        PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
        if (playerService != null) {
            playerService.setVideoMode(false);
        }

        // Must run before currentSheet is nulled, since sendRoomEntry reads the room and author
        // from it and returns at once when it is null.
        sendRoomEntry();
        currentSheet = null;
        if (chatSession != null) {
            chatSession.destroy();
            chatSession = null;
        }

        // Listeners are told last, after the sheet and session are gone.
        notifyCleared();
    }

    public interface LiveRingListener {
        void onSheetUpdated(MideRexInfo sheet);

        void onSheetChanged(MideRexInfo sheet);

        void onCleared();

    }

    private static class Holder {
        private static final LiveRingManager INSTANCE = new LiveRingManager();
    }
}
