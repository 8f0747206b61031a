/*
 * Snapshots the player's list, track index, position and play state before switching it to video
 * mode, then puts that playback back when video mode ends. saveState must run first; without a
 * captured list, restoreState only leaves video mode.
 */
package com.soldaren.ui.chat;

import com.soldaren.base.bean.DDList;
import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerServiceManager;

public class PlaybackStateSaver {

    DDList playlist;
    private int savedMode;
    private int savedPosition;
    private int savedIndex;

    public void saveState() {
        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();

        if (ps != null) {
            playlist = ps.getCurrentList();
            savedPosition = ps.getCurrentPosition();
            savedIndex = ps.getCurrentIndex();
            savedMode = ps.getPlayState();

            ps.setVideoMode(true);
        }
    }

    public void restoreState() {
        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();

        if (ps != null) {
            ps.setVideoMode(false);

            if (playlist != null) {
                // Out-of-range values fall back to the start: with 5 tracks a saved index of 7
                // plays track 0, and a negative position starts at 0.
                int index = savedIndex >= 0 && savedIndex < playlist.size() ? savedIndex : 0;
                int position = savedPosition >= 0 ? savedPosition : 0;

                ps.playFromListAt(playlist, index, position);

                // Playback restarts to reach the saved spot, then pauses again unless it was
                // playing when saved.
                if (savedMode != PlayerService.STATUS_PLAYING) {
                    ps.pause();
                }
            }
        }
    }
}
