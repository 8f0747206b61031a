package com.soldaren.ui.utils;

import android.widget.ProgressBar;

import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerServiceManager;

import app.core.module.observer.ObserverCenter;

import java.util.TimerTask;

public class ProgressUpdateTask extends TimerTask{
    private boolean active;
	private ProgressBar progressBar;
	public void setActive(boolean act){
		active = act;
	}

    public void setProgressBar(ProgressBar bar) {
        progressBar = bar;
    }
    @Override
    public void run() {
		ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
			@Override
			public void run() {
				if (progressBar == null || !active)
					return;

				progressBar.setMax(100);

				PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
				if (ps == null) return;
				switch(ps.getPlayState()){
					case 2:
						int duration = ps.getDuration();
						int currentPos = ps.getCurrentPosition();
						if (duration > 0) {
							progressBar.setProgress((int)(100.0 * currentPos / duration));
						}
						break;
					case 4:
						progressBar.setProgress(100);
						break;
					case 5:
						progressBar.setProgress(0);
						break;
					default:

				}
			}
		});
    }
}
