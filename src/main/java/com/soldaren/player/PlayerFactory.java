package com.soldaren.player;

/**
 * Hands out one shared player of each kind, so callbacks set once (PlayerService.onCreate) stay
 * on the instance every later play uses. releaseAll drops them; the next call builds new ones.
 */
public class PlayerFactory {
    private static final PlayerFactory instance = new PlayerFactory();

    private SystemVideoPlayer systemPlayer;
    private MelnodexPlayer melnodexPlayer;

    public static PlayerFactory getInstance() {
        return instance;
    }

    public synchronized BasePlayer createSystemPlayer() {
        if (systemPlayer == null) {
            systemPlayer = new SystemVideoPlayer();
        }
        return systemPlayer;
    }

    public synchronized BasePlayer createMelnodexPlayer() {
        if (melnodexPlayer == null) {
            melnodexPlayer = new MelnodexPlayer();
        }
        return melnodexPlayer;
    }

    public synchronized void releaseAll() {
        if (systemPlayer != null) {
            systemPlayer.release();
            systemPlayer = null;
        }
        if (melnodexPlayer != null) {
            melnodexPlayer.release();
            melnodexPlayer = null;
        }
    }
}
