/*
 * Click listeners for song lists. Each one ignores clicks while no list is set or when the row id
 * is negative, and otherwise uses the row id as the index into songList. One listener starts
 * playback from that index through the player service. The other two put the clicked item in the
 * app-wide extra store and open a screen whose intent carries only the store key.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.home.ArtistRingActivity;
import com.soldaren.ui.home.CollectRingActivity;
import com.soldaren.util.PlayerServiceManager;

/**
 * 响应列表的item点击
 */
public class ItemClickHandlers {
	public static class PlayItemClickListener extends SongItemClickListener{
		private Context context;
		public PlayItemClickListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View item, int pos, long index) {
			if (songList == null) {
				return;
			}
			
			// if responding to header or footer
			if (index < 0) {
				return;
			}
			
			PlayerService service = PlayerServiceManager.getInstance().getPlayerService();
			if (service != null) {
				// The id, not pos, picks the song, so the adapter's item ids must equal list
				// indexes. With no player service available, the click does nothing.
				service.playFromList(songList, (int)index);
			}
		}
	}
	
	public static class CollectItemClickListener extends SongItemClickListener{
		private Context context;
		public CollectItemClickListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View item, int pos, long index) {
			if (songList == null) {
				return;
			}
			
			// if responding to header or footer
			if (index < 0) {
				return;
			}
			
			String parakey = "collectdata";
			// The intent carries only the key, under "parakey". The item itself is held by the app
			// object under that same key.
			RingDDApp.getInstance().putExtra(parakey, songList.get((int)index));
			Intent intent = new Intent(context, CollectRingActivity.class);
			intent.putExtra("parakey", parakey);
			context.startActivity(intent);
		}
	}
	
	public static class ArtistItemClickListener extends SongItemClickListener{
		private Context context;
		public ArtistItemClickListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View item, int pos, long index) {
			if (songList == null) {
				return;
			}
			
			// if responding to header or footer
			if (index < 0) {
				return;
			}
			
			String parakey = "artistdata";
			// Same hand-off as the collect listener, but under its own key, so the two hand-offs
			// use separate slots.
			RingDDApp.getInstance().putExtra(parakey, songList.get((int)index));
			Intent intent = new Intent(context, ArtistRingActivity.class);
			intent.putExtra("parakey", parakey);
			context.startActivity(intent);
			
		}
	}
}
