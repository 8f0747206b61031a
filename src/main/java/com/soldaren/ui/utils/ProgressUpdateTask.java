/*
 * Timer task that moves one progress bar, either a ProgressBar or a CircleProgressBar, to the
 * player's position as a percentage from 0 to 100. Each run posts its work through ObserverCenter.
 * That work does nothing unless a bar is set and setActive(true) has been called.
 */
package com.soldaren.ui.utils;

import android.widget.ProgressBar;

import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.CircleProgressBar;

import app.core.module.observer.ObserverCenter;

import java.util.TimerTask;

public class ProgressUpdateTask extends TimerTask{
    private boolean active;
	private ProgressBar progressBar;
	private CircleProgressBar circleProgressBar;
	public void setActive(boolean act){
		active = act;
	}

    public void setProgressBar(ProgressBar bar) {
        progressBar = bar;
        circleProgressBar = null;
    }

    /**
     * The round bar of a ring row; it replaces a ProgressBar set before.
     */
    public void setProgressBar(CircleProgressBar bar) {
        circleProgressBar = bar;
        progressBar = null;
    }

    /**
     * Drives only the bar set last, because each setter clears the other field; the max is reset
     * to 100 on every call.
     */
    private void showProgress(int progress) {
        if (progressBar != null) {
            progressBar.setMax(100);
            progressBar.setProgress(progress);
        } else if (circleProgressBar != null) {
            circleProgressBar.setMax(100);
            circleProgressBar.setProgress(progress);
        }
    }
    @Override
    public void run() {
		ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
			@Override
			public void run() {
				if ((progressBar == null && circleProgressBar == null) || !active)
					return;

				PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
				if (ps == null) return;
				// Complete pins the bar at 100 and stopped resets it to 0; other states leave it
				// as it is.
				switch(ps.getPlayState()){
					case PlayerService.STATUS_PLAYING:
						int duration = ps.getDuration();
						int currentPos = ps.getCurrentPosition();
						if (duration > 0) {
							// Multiplying by 100.0 first keeps the division in floating point:
							// 45000 ms out of 180000 gives 25, where integer division would give
							// 0. A duration of zero or less leaves the bar unchanged.
							showProgress((int)(100.0 * currentPos / duration));
						}
						break;
					case PlayerService.STATUS_COMPLETE:
						showProgress(100);
						break;
					case PlayerService.STATUS_STOPPED:
						showProgress(0);
						break;
					default:

				}
			}
		});
    }
}
