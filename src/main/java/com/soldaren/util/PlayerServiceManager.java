/*
 * Holds one shared PlayerService reference that callers set and read; release clears it along with
 * the singleton, after which getInstance returns null.
 */
package com.soldaren.util;

import com.soldaren.player.PlayerService;

public class PlayerServiceManager {
	private static PlayerServiceManager instance = new PlayerServiceManager();

	private PlayerService playerService;

	private PlayerServiceManager() {
	}

	public static PlayerServiceManager getInstance() {
		return instance;
	}

	public void release() {
		playerService = null;
		instance = null;
	}

	public PlayerService getPlayerService() {
		return playerService;
	}

	public void setPlayerService(PlayerService service) {
		playerService = service;
	}
}
