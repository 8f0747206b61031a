/*
 * Listens to the ring player's status broadcasts and passes on only real changes to four groups of
 * listeners: play state, play mode, the whole list and the current ring. register snapshots the
 * service's current values so the first broadcast is compared against them. Each add method
 * replays the current value to the new listener at once, and unregister drops every listener along
 * with the registration.
 */
package com.soldaren.ui.player;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerServiceManager;

import app.listener.PlayerListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器通知更新观察类，将播放列表、当前铃声、播放状态的变化分发给各监听者
 */
public class RingPlaylistObserver implements PlayerListener {
    /**
     * When false, onNoticeShown tracks only the current ring's rid and never sends list updates.
     */
    private final boolean syncFullList;
    private String listId = "";
    private String lastRid = "";
    /**
     * Despite the names, playMode holds the integer play state and playStatus holds the PlayMode
     * value.
     */
    private int playIndex = -1, playMode = PlayerService.STATUS_STOPPED;
    private PlayerService.PlayMode playStatus;
    private final List<ModeChangeListener> modeListeners = new ArrayList<>(5);
    private final List<ListChangeListener> listListeners = new ArrayList<>(5);
    private final List<RingChangeListener> ringListeners = new ArrayList<>(5);
    private final List<PlayerStateListener> statusListeners = new ArrayList<>(5);

    public RingPlaylistObserver() {
        this(true);
    }

    public RingPlaylistObserver(boolean updateListChange) {
        this.syncFullList = updateListChange;
    }

    public void addModeListener(ModeChangeListener listener) {
        // Null and duplicate listeners are ignored; a new listener gets the current state right
        // away when the service exists.
        if (listener != null && !modeListeners.contains(listener)) {
            modeListeners.add(listener);
            PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
            if (service != null) {
                listener.onModeChanged(service.getPlayState());
            }
        }
    }

    public void removeModeListener(ModeChangeListener listener) {
        if (listener != null) modeListeners.remove(listener);
    }

    private void notifyMode(int mode) {
        for (ModeChangeListener listener : modeListeners)
            listener.onModeChanged(mode);
    }

    public void addListListener(ListChangeListener listener) {
        if (listener != null && !listListeners.contains(listener)) {
            listListeners.add(listener);
            PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
            if (service != null) {
                listener.onListChanged(service.getCurrentList());
            }
        }
    }

    public void removeListListener(ListChangeListener listener) {
        if (listener != null) listListeners.remove(listener);
    }

    private void notifyList(DDList list) {
        for (ListChangeListener listener : listListeners)
            listener.onListChanged(list);
    }

    public void addRingListener(RingChangeListener listener) {
        if (listener != null && !ringListeners.contains(listener)) {
            ringListeners.add(listener);
            PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
            if (service != null) {
                listener.onRingChanged(service.getCurrentRingData());
            }
        }
    }

    public void removeRingListener(RingChangeListener listener) {
        if (listener != null) ringListeners.remove(listener);
    }

    private void notifyRing(RingData ring) {
        for (RingChangeListener listener : ringListeners)
            listener.onRingChanged(ring);
    }

    public void addStatusListener(PlayerStateListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
            PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
            if (service != null) {
                listener.onStatusChanged(service.getPlayMode());
            }
        }
    }

    public void removeStatusListener(PlayerStateListener listener) {
        if (listener != null) statusListeners.remove(listener);
    }

    private void notifyStatus(PlayerService.PlayMode status) {
        for (PlayerStateListener listener : statusListeners)
            listener.onStatusChanged(status);
    }

    /**
     * Without this snapshot, the first broadcast after registering would be reported as a change
     * even if nothing had moved.
     */
    public void register() {
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, this);
        PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        if (service != null) {
            listId = service.getPlayingListId();
            playIndex = service.getCurrentIndex();
            playMode = service.getPlayState();
            playStatus = service.getPlayMode();
        }
    }

    /**
     * Listeners are cleared as well, so after registering again each one must be added back.
     */
    public void unregister() {
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, this);
        modeListeners.clear();
        listListeners.clear();
        ringListeners.clear();
        statusListeners.clear();
    }

    @Override
    public void onRangeChanged(String playingListId, int newStart, int newPlayMode) {
        // Only the play-state argument is tracked here; the list id and start index are ignored.
        if (playMode != newPlayMode) {
            playMode = newPlayMode;
            notifyMode(playMode);
        }

    }

    @Override
    public void onPlayModeChanged(PlayerService.PlayMode status) {
        if (playStatus != status) {
            playStatus = status;
            notifyStatus(status);
        }
    }

    /**
     * 播放列表或播放位置变化时，进行通知
     *
     * @param playingListId 播放列表的Id
     * @param newIndex      播放的位置
     */
    @Override
    public void onNoticeShown(String playingListId, int newIndex) {
        PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
        if (service == null) return;
        // 仅通知当前铃声变化
        if (!syncFullList) {
            final RingData ring = service.getCurrentRingData();
            if (ring != null && lastRid == null || ring != null && !lastRid.equals(ring.rid)) {
                lastRid = ring.rid;
                notifyRing(ring);
            }
        } else if (listId == null || !listId.equals(playingListId)) {
            listId = playingListId;
            playIndex = newIndex;
            notifyList(service.getCurrentList());
            notifyRing(service.getCurrentRingData());
        } else if (newIndex != playIndex) {
            playIndex = newIndex;
            notifyRing(service.getCurrentRingData());
        }
    }

    @Override
    public void onNoticeHidden(String playingListId, int newStart) {

    }

    public interface ListChangeListener {
        void onListChanged(DDList list);
    }

    public interface RingChangeListener {
        void onRingChanged(RingData ring);
    }

    public interface PlayerStateListener {
        void onStatusChanged(PlayerService.PlayMode mode);
    }

    public interface ModeChangeListener {
        void onModeChanged(int playMode);
    }
}
