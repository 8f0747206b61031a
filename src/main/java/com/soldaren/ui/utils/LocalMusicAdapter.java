/*
 * Binds a list of local songs, letting the row the player reports as current show playback
 * controls plus ringtone, edit and delete actions. Player state arrives through playObserver
 * callbacks, which set the shared playing and playingPosition fields and refresh the list. Each
 * bind also re-reads the current index from the player service, and the action listeners act on
 * that index. register and unregister must be paired: they attach the observer and start or stop a
 * timer whose task updates the current row's circular progress bar every 250 ms. setData builds
 * the letter-to-position table read by the SectionIndexer methods.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverType;
import app.core.module.observer.ObserverCenter;
import app.listener.PlayerListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LocalMusicAdapter extends RingListAdapter implements SectionIndexer {
    private static final String LOG_TAG = "LocalMusicAdapter";
    private Context context;
    private LayoutInflater inflater;
    private DDList songList;
    /**
     * True while the player has shown its notice for an item of this list. playObserver sets and
     * clears it, and setData and the delete confirmation also clear it. Rows show controls only
     * while it is true.
     */
    private boolean playing;
    /**
     * Index of the current item in songList, -1 until the first player callback or bind.
     * bindItemView overwrites it with the player's index whenever a service exists. The apply,
     * edit, delete and reload listeners all read it, not the tapped row's position.
     */
    private int playingPosition = -1;
    /**
     * After setData it has an entry for every character of sectionLetters, plus the first index of
     * any other key getSectionKey produced.
     */
    private HashMap<String, Integer> sectionIndex; // 按首字母查找列表位置
    private final String sectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"; // 首字母字符顺序
    /**
     * Each callback ignores events whose list id differs from songList's, so a player working on
     * another list does not change these rows. Until setData runs, songList is null and every
     * event is ignored.
     */
    private PlayerListener playObserver = new PlayerListener() {
        @Override
        public void onRangeChanged(String listID, int index, int status) {
            if ((null != songList) && songList.getListId().equals(listID)) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onNoticeShown(String listID, int index) {
            if (null != songList) {
                Logger.debug(LOG_TAG, "listid:" + listID + ", cur listid:" + songList.getListId());
            }
            // Marks index as playing and redraws, so bindItemView moves the controls to that row.
            if ((null != songList) && songList.getListId().equals(listID)) {
                Logger.debug(LOG_TAG, "onSetPlay, listid:" + listID);
                playing = true;
                playingPosition = index;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onNoticeHidden(String listID, int index) {
            // Clears playing but keeps the index, so after the redraw no row shows controls.
            if ((null != songList) && songList.getListId().equals(listID)) {
                Logger.debug(LOG_TAG, "onCanclePlay, listId:" + listID);
                playing = false;
                playingPosition = index;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayModeChanged(PlayerService.PlayMode mode) {

        }
    };

    public LocalMusicAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private View.OnClickListener togglePlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
            if (ps == null) {
                return;
            }
            // STATUS_PAUSED calls resume(). Every other state, including no state yet, starts over with
            // play().
            if (ps.getPlayState() == PlayerService.STATUS_PAUSED) {
                ps.resume();
            } else {
                ps.play();
            }
        }
    };

    private View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
            if (ps == null) {
                return;
            }
            ps.pause();
        }
    };

    /**
     * Attached to the reload button shown on STATUS_ERROR; restarts playback of songList from
     * playingPosition rather than resuming.
     */
    private View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
            if (ps == null) {
                return;
            }
            ps.playFromList(songList, playingPosition);
        }
    };

    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug(LOG_TAG, "RingtoneMelnodex: CategoryScene: click apply button!");
            // Acts on playingPosition, the player's current item, not on the position of the row
            // that holds the button.
            RingData ringData = (RingData) songList.get(playingPosition);
            if (ringData == null) {
                return;
            }
            SystemRingtoneUtils.setAsRingtone(context, ringData, songList.getListId());
        }
    };

    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RingData ringData = (RingData) songList.get(playingPosition);
            if (ringData == null) {
                return;
            }
            // Only paths ending in mp3 open the editor, the same test that shows the edit button
            // in bindItemView; any other suffix gets a toast.
            if (ringData.localPath.endsWith("mp3")) {
                // Stops playback before handing the file path to the editor as the musicpath
                // extra.
                PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
                if (playerService != null) {
                    playerService.stopPlayback();
                }
                Intent intent = new Intent(RingDDApp.getAppContext(), MakeRingActivity.class);
                intent.putExtra("step", "song_edit");
                intent.putExtra("musicpath", ringData.localPath);
                context.startActivity(intent);
            } else {
                ToastUtils.showToast("目前仅支持编辑MP3格式音频！");
            }
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copies the index now because playingPosition can change through callbacks or binds
            // while the dialog is open, and the confirm handler must delete the item that was
            // shown.
            final int deletePosition = playingPosition;
            final RingData ringData = (RingData) songList.get(deletePosition);
            if (ringData == null) {
                return;
            }

            MessageDialog.DialogBuilder builder = new MessageDialog.DialogBuilder(context);
            builder.setTitle(R.string.hint).setMessage("确定删除该歌曲吗？")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
                            if (playerService != null) {
                                playerService.stopPlayback();
                            }
                            playing = false;
                            // The item is removed and the rows refreshed before the file is
                            // deleted; playing was cleared just above, so no row shows controls
                            // for the shifted indices.
                            songList.del(deletePosition);
                            notifyDataSetChanged();
                            //删除本地文件
                            FileUtils2.deleteFile(ringData.localPath);
                            ToastUtils.showToast("成功删除铃声");
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 什么也不干.
                        }
                    })
                    .create().show();
        }
    };

    /**
     * Returns position unchanged, so list rows and data indices are the same; getView and the
     * bindSongInfo call route row positions through it.
     */
    private int toDataPosition(int position) {
        return position;
    }

    /**
     * Takes the first character of nameAlpha, maps an empty value or a non-letter to #, and
     * upper-cases a letter: nameAlpha zhou gives Z, 3d gives #, and empty gives #.
     */
    private String getSectionKey(int id) {
        RingData ringData = (RingData) songList.get(id);
        String key = "";
        if (ringData.nameAlpha.length() > 0 ) {
            key += ringData.nameAlpha.charAt(0);
        }

        if (key.equals("")) {
            key = "#";
        } else {
            if (!StringUtils.isLetter(key.charAt(0))) {
                key = "#";
            }
        }
        key = key.toUpperCase();
        return key;
    }

    @Override
    public int getCount() {
        if (songList == null) {
            return 0;
        }
        return songList.size();
    }

    /**
     * Returns null for no list or for an index outside 0..size-1 instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (songList == null) {
            return null;
        }
        if (position < 0 || position >= songList.size()) {
            return null;
        }
        return songList.get(position);
    }

    /**
     * Fills name, artist and duration for the song at position and always hides the new badge.
     */
    private void bindSongInfo(@NonNull View view, int position) {
        RingData ringData = (RingData) songList.get(position);

        TextView nameTV = (TextView) ViewUtils.findViewCached(view, R.id.item_song_name);
        TextView artistTV = (TextView) ViewUtils.findViewCached(view, R.id.item_artist);
        TextView durationTV = (TextView) ViewUtils.findViewCached(view, R.id.tv_duradion);
        ImageView newIV = (ImageView) ViewUtils.findViewCached(view, R.id.iv_new);
        newIV.setVisibility(View.GONE);

        nameTV.setText(ringData.name);
        artistTV.setText(ringData.artist);
        String durationString;
        // Duration is shown in seconds: 125 gives 2分5秒, while 60 stays 60秒 because the test is
        // strictly greater than 60.
        if (ringData.duration > 60) {
            durationString = ringData.duration / 60 + "分" + ringData.duration % 60 + "秒";
        } else {
            durationString = ringData.duration + "秒";
        }
        durationTV.setText(durationString);
        // A zero duration keeps its text but hides the label; INVISIBLE keeps the row layout from
        // shifting.
        if (ringData.duration == 0) {
            durationTV.setVisibility(View.INVISIBLE);
        } else {
            durationTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows are recycled, so both branches set the visibility of every control they touch. A row is
     * active only when the player's list id matches songList's, its position equals the player's
     * index, and playing is true.
     */
    private void bindItemView(int position, @NonNull View view) {
        bindSongInfo(view, toDataPosition(position));

        RingData ringData = (RingData) songList.get(position);

        ProgressBar downloadProgress = (ProgressBar) ViewUtils.findViewCached(view, R.id.ringitem_download_progress);
        CircleProgressBar playProgress = (CircleProgressBar) ViewUtils.findViewCached(view, R.id.play_progress_bar);
        TextView serialNumTV = (TextView) ViewUtils.findViewCached(view, R.id.ringitem_serial_number);
        ImageButton playBtn = (ImageButton) ViewUtils.findViewCached(view, R.id.ringitem_play);
        ImageButton pauseBtn = (ImageButton) ViewUtils.findViewCached(view, R.id.ringitem_pause);
        ImageButton reloadBtn = (ImageButton) ViewUtils.findViewCached(view, R.id.ringitem_failed);
        TextView localAlphaTV = (TextView) ViewUtils.findViewCached(view, R.id.tv_local_song_item_alpha);
        localAlphaTV.setVisibility(View.GONE);

        playBtn.setOnClickListener(togglePlayListener);
        pauseBtn.setOnClickListener(pauseListener);
        reloadBtn.setOnClickListener(playListener);

        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        String playingListId;
        if (ps != null) {
            playingListId = ps.getPlayingListId();
            // Writes the shared playingPosition during binding, so the action listeners follow the
            // player's index. With no service, playingPosition keeps its last value and an empty
            // list id is compared against songList's.
            playingPosition = ps.getCurrentIndex();
        } else {
            playingListId = "";
        }
        if (playingListId.equals(songList.getListId()) && toDataPosition(position) == playingPosition && playing == true) {
            MyButton opBtn2 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button2);
            MyButton opBtn1 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button1);
            MyButton opBtn0 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button0);
            TextView artistTV = (TextView) ViewUtils.findViewCached(view, R.id.item_artist);

            opBtn2.setVisibility(View.VISIBLE);
            // The edit button appears only for paths ending in mp3, the same test editListener
            // applies.
            if (ringData.localPath.endsWith("mp3")) {
                opBtn1.setVisibility(View.VISIBLE);
            } else {
                opBtn1.setVisibility(View.GONE);
            }
            opBtn0.setVisibility(View.VISIBLE);
            artistTV.setVisibility(View.VISIBLE);
            artistTV.setVisibility(View.VISIBLE);

            opBtn2.setOnClickListener(applyListener);
            opBtn1.setOnClickListener(editListener);
            opBtn0.setOnClickListener(deleteListener);

            serialNumTV.setVisibility(View.INVISIBLE);
            downloadProgress.setVisibility(View.INVISIBLE);
            playBtn.setVisibility(View.INVISIBLE);
            pauseBtn.setVisibility(View.INVISIBLE);
            reloadBtn.setVisibility(View.INVISIBLE);
            playProgress.setVisibility(View.INVISIBLE);
            // Hands this row's progress bar to the timer task, which then updates only the active
            // row. progressTask is null while the timer is stopped, and then the bar is left
            // alone.
            if (null != progressTask) {
                progressTask.setProgressBar(playProgress);
            }

            // With no player service, the row shows the same as STATUS_STOPPED: play button plus progress
            // bar.
            switch (ps != null ? ps.getPlayState() : PlayerService.STATUS_STOPPED) {
                // Each state shows at most one of the download progress, pause, play or reload
                // controls, all of which were hidden just above.
                case PlayerService.STATUS_PREPARING:
                    // 显示下载进度
                    downloadProgress.setVisibility(View.VISIBLE);
                    playProgress.setVisibility(View.INVISIBLE);
                    break;
                case PlayerService.STATUS_PLAYING:
                    pauseBtn.setVisibility(View.VISIBLE);
                    playProgress.setVisibility(View.VISIBLE);
                    break;
                case PlayerService.STATUS_PAUSED:
                case PlayerService.STATUS_COMPLETE:
                case PlayerService.STATUS_STOPPED:
                    playBtn.setVisibility(View.VISIBLE);
                    playProgress.setVisibility(View.VISIBLE);
                    break;
                // An error shows the reload button, which is wired to playListener, so a tap calls
                // playFromList again.
                case PlayerService.STATUS_ERROR:
                    reloadBtn.setVisibility(View.VISIBLE);
                    playProgress.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            MyButton opBtn2 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button2);
            TextView artistTV = (TextView) ViewUtils.findViewCached(view, R.id.item_artist);
            MyButton opBtn1 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button1);
            MyButton opBtn0 = (MyButton) ViewUtils.findViewCached(view, R.id.ring_item_button0);

            artistTV.setVisibility(View.VISIBLE);
            opBtn2.setVisibility(View.GONE);
            opBtn1.setVisibility(View.GONE);
            opBtn0.setVisibility(View.GONE);

            // Serial numbers are 1-based: row 0 shows 1.
            serialNumTV.setText(Integer.toString(position + 1));
            downloadProgress.setVisibility(View.INVISIBLE);
            serialNumTV.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.INVISIBLE);
            playBtn.setVisibility(View.INVISIBLE);
            pauseBtn.setVisibility(View.INVISIBLE);
            reloadBtn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Returns null while no list is set. Otherwise it reuses convertView or inflates a row without
     * attaching it to parent.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (songList == null) {
            return null;
        }

        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.listitem_local_song2, parent, false);
        } else {
            view = convertView;
        }

        // Guards against a position beyond the list by returning the view unbound rather than
        // reading past the end.
        if (toDataPosition(position) >= songList.size()) {
            Logger.debug(LOG_TAG, "fuck, 越界了");
            return view;
        }
        bindItemView(position, view);

        return view;
    }

    /**
     * Must not be called twice without unregister in between, because a TimerTask can be scheduled
     * only once and startProgressTimer reuses an existing task.
     */
    @Override
    public void register() {
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playObserver);
        startProgressTimer();
    }

    @Override
    public void unregister() {
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playObserver);
        stopProgressTimer();
    }

    @Override
    public void setLoading(boolean isLoading) {
        //do nothing
    }

    @Override
    public void setData(DDList list) {
        // Only a different list reference triggers a rebuild. Passing the same list again keeps
        // playing and the section table, and does not refresh the rows.
        if (songList != list) {
            songList = null;
            songList = list;
            playing = false;

            Logger.debug(LOG_TAG, "setListData, list id:" + songList.getListId());

            // The first pass stores each key's first index. Rows are read in order, so a later
            // song with the same initial does not move the entry.
            sectionIndex = new HashMap<String, Integer>();
            for (int i = 0; i < songList.size(); i++) {
                String key = getSectionKey(i);
                if (!sectionIndex.containsKey(key)) {
                    sectionIndex.put(key, i);
                }
            }
            // 没有歌曲的首字母指向前一个首字母的位置
            int lastPos = 0;
            // The second pass walks A to Z then #, giving each missing letter the position of the
            // nearest earlier letter that has songs, or 0 before any: with A at 0 and C at 5, B
            // maps to 0, and every absent letter from D through # maps to 5.
            for (int i = 0; i < sectionLetters.length(); i++) {
                if (sectionIndex.containsKey(String.valueOf(sectionLetters.charAt(i)))) {
                    lastPos = sectionIndex.get(String.valueOf(sectionLetters.charAt(i)));
                } else {
                    sectionIndex.put(String.valueOf(sectionLetters.charAt(i)), lastPos);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the letter at index section. An index outside 0..26, or a table not yet built by
     * setData, throws; the exception is caught and the method returns 0.
     */
    @Override
    public int getPositionForSection(int section) {
        int index = 0;
        try {
            index = sectionIndex.get(getSections()[section]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Builds a fresh 27-entry array on each call, one single-letter string per character of
     * sectionLetters; getPositionForSection indexes into it.
     */
    @Override
    public Object[] getSections() {
        String[] alphaList = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            alphaList[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return alphaList;
    }

    /**
     * Timer task that refreshes the progress bar of the active row; the bar is set through
     * setProgressBar during binding and stays null until then.
     */
    private class ProgressTask extends TimerTask {
        private CircleProgressBar progressBar;

        public void setProgressBar(CircleProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread and only posts a callback through
            // ObserverCenter; the callback does the view update.
            ObserverCenter.getInstance().post(new ObserverCenter.Callback() {
                @Override
                public void run() {
                    // The do-while(false) is a block that break can leave early when there is no
                    // bar, nothing is playing, or there is no service.
                    do {
                        if (progressBar == null || !playing) {
                            break;
                        }
                        progressBar.setMax(100);
                        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
                        if (ps == null) {
                            break;
                        }
                        switch (ps.getPlayState()) {
                            case PlayerService.STATUS_PLAYING:
                                int duration = ps.getDuration();
                                int pos = ps.getCurrentPosition();
                                if (duration > 0) {
                                    // Percentage of elapsed time: position 30000 of duration
                                    // 120000 gives 25. A zero or negative duration leaves the bar
                                    // unchanged.
                                    progressBar.setProgress((int) ((double) pos * 100.0 / (double) duration));
                                }
                                break;
                            // Stopped resets the bar to 0 and complete fills it to 100; other
                            // states keep the last value.
                            case PlayerService.STATUS_STOPPED:
                                progressBar.setProgress(0);
                                break;
                            case PlayerService.STATUS_COMPLETE:
                                progressBar.setProgress(100);
                                break;
                            default:
                                break;
                        }
                    } while (false);
                }
            });
        }
    }

    private ProgressTask progressTask;
    private Timer timer;

    /**
     * Creates the timer and task only when they are missing, then schedules the task with no delay
     * and a 250 ms period.
     */
    public void startProgressTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new ProgressTask();
        }

        if (timer != null && progressTask != null) {
            Logger.debug(LOG_TAG, "schedule timer");
            timer.schedule(progressTask, 0, 250);
        }
    }

    /**
     * Cancels both and clears the fields, so the next startProgressTimer builds a new Timer and
     * ProgressTask; a cancelled Timer or task cannot be scheduled again.
     */
    public void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }
}
