/*
 * Shows the user's favorite ringtones in a ListView with a bottom play controller, and lets the
 * user pick rows to delete. Two adapters share the ListView: the normal adapter, whose rows may
 * include ads, and an edit adapter with checkboxes that is swapped in while edit mode is on. The
 * adCountBefore and toListPosition helpers convert between list rows and ring indexes. Observer
 * callbacks registered in onCreateView (and removed in onDestroyView) refresh the list, the
 * empty-state view and the controller. A Timer drives a ProgressUpdateTask every 250 ms.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.utils.PlayModeDialog;
import com.soldaren.ui.utils.ProgressUpdateTask;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.DownloadRewardManager;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.module.ModuleManager;
import app.listener.ListLoadListener;
import app.listener.PageListener;
import app.listener.PlayerListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.List;
import java.util.Timer;

/**
 * Fragment that also serves as the click listener for the play controller buttons.
 */
public class FavoriteRingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "FavoriteRingFrag";
    private static final int DEFAULT_AD_START_POS = 6;
    private static final int DEFAULT_AD_GAP = 10;

    private FavoriteRingAdapter adapter;
    private ListView listView;
    private LinearLayout noDataView;
    private View delConfirmView;
    private RingListAdapter editAdapter;
    private Button deleteButton, cancelButton;
    private boolean listInited;
    private boolean editMode;

    private ImageButton playButton, pauseButton;
    private ImageView ringCover;
    private ProgressBar playProgress, downloadProgress;
    private TextView songNameText;

    private View bottomShadow;
    private FrameLayout playControllerLayout;
    private Timer timer;
    private ProgressUpdateTask progressTask;

    /**
     * Passed to ImageLoader with every cover load.
     */
    private int coverSize = CommonUtils.dp2px(2);

    private boolean pendingFlag;

    /**
     * Number of checked rows in edit mode; it feeds the "删除(n)" label on the delete button and is
     * reset to 0 on entering edit mode and on cancel.
     */
    private int selectedCount;

    /**
     * Read from server config in onCreate; toListPosition requires adGap > 1 and adCountBefore
     * requires adGap > 0 whenever adEnabled is true.
     */
    private int adStartPos;  // 广告起始位置 (1 base)
    private int adGap;  // 每广告 gap-1 个铃声
    private boolean adEnabled;

    /**
     * Installed on the root view in onResume. Only an ACTION_DOWN back press while in edit mode is
     * consumed, and it leaves edit mode. In every other case it returns false, so the host handles
     * back as usual.
     */
    private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean bRet = false;
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (editMode) {
                    Logger.d(TAG, "edit mode, key back");
                    setEditMode(false);
                    bRet = true;
                }
            }
            return bRet;
        }
    };

    /**
     * Leaves edit mode and clears the count and label, so the next edit session starts with plain
     * "删除".
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setEditMode(false);
            FavoriteRingFragment.this.selectedCount = 0;
            deleteButton.setText("删除");
        }
    };

    /**
     * Reads the checked positions once when clicked, refuses to open the dialog when none or null,
     * and deletes only after the user confirms.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final List<Integer> selected = editAdapter.getCheckedPositions();
            if (selected == null || selected.size() == 0) {
                ToastUtils.showToast("请选择要删除的铃声", Toast.LENGTH_SHORT);
                return;
            }

            MessageDialog.DialogBuilder builder = new MessageDialog.DialogBuilder(getActivity());
            builder.setTitle(R.string.hint)
                    .setMessage("确定删除选中的铃声吗？")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // selected holds edit-adapter positions taken when delete was clicked.
                            // Edit mode is left only when removeRingsAt reports success; on failure it
                            // stays on.
                            if (ModuleManager.getUserListManager().removeRingsAt("favorite_ring_list", selected)) {
                                ToastUtils.showToast("已删除" + selected.size() + "首铃声", Toast.LENGTH_SHORT);
                                setEditMode(false);
                            } else {
                                ToastUtils.showToast("删除铃声失败", Toast.LENGTH_SHORT);
                            }
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }
    };

    /**
     * Counts the ad rows at or before the 0-based list row pos, so that pos minus this count gives
     * the ring index. Example with adStartPos 6 and adGap 9: pos 4 becomes 5, which is below 6, so
     * 0; pos 7 becomes 8, giving (8-6)/9+1 = 1; pos 14 becomes 15, giving (15-6)/9+1 = 2. Always 0
     * when ads are off.
     */
    private int adCountBefore(int pos) {
        if (!adEnabled) {
            return 0;
        }
        pos++; // 1 base for adstartpos, adgap
        if (pos >= adStartPos) {
            return (pos - adStartPos) / (adGap) + 1;
        } else {
            return 0;
        }
    }

    // 转换成list的位置
    private int toListPosition(int rawPosition) {
        if (adEnabled) {
            if (rawPosition < adStartPos - 1) {
                return rawPosition;
            } else {
                return rawPosition + (rawPosition + 1 - adStartPos) / (adGap - 1) + 1;
            }
        }

        return rawPosition;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * A no-op when the mode is unchanged or the list hasn't been bound yet, so calls made before
     * initListView are dropped rather than queued. Entering edit mode refills the edit adapter
     * from the current favorite list, so its checkboxes match the data at that moment. Leaving
     * edit mode only rebinds the normal adapter.
     */
    public void setEditMode(boolean bEdit) {
        if (editMode == bEdit || !listInited) {
            Logger.d(TAG, "return, bEdit:" + bEdit + ", mEditMode:" + editMode + ", mListviewInited:" + listInited);
            return;
        }
        editMode = bEdit;
        delConfirmView.setVisibility(bEdit ? View.VISIBLE : View.GONE);
        if (bEdit) {
            // Clears the normal adapter's edit position with -1 before it is swapped out.
            adapter.setEditPosition(-1);
            editAdapter.setDataList(ModuleManager.getUserListManager().getListById("favorite_ring_list"));
            listView.setAdapter(editAdapter);
            selectedCount = 0;
            deleteButton.setText("删除");
        } else {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Binds the normal adapter once. It can be reached from onCreateView when the list manager is
     * already ready, or later from loadListener when the favorite page loads; listInited makes the
     * second call return early.
     */
    private void initListView() {
        if (listInited) {
            return;
        }

        listView.setAdapter(adapter);

        updateNoDataView();
        listInited = true;
    }

    /**
     * Shows the empty-state view when the favorite list has no rings and hides it otherwise.
     */
    private void updateNoDataView() {
        int cnt = ModuleManager.getUserListManager().getListById("favorite_ring_list").size();
        if (cnt > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when nothing is current. A ring with no cover URL gets the default controller
     * drawable; otherwise the URL is loaded with that drawable as its placeholder.
     */
    private void loadCover(PlayerService playService) {
        RingData ring = playService.getCurrentRingData();
        if (ring != null) {
            String coverUrl = CommonUtils.getCoverUrl(ring);
            if (StringUtils.isEmpty(coverUrl)) {
                ringCover.setImageResource(R.drawable.ic_ring_play_controller_cover);
            } else {
                ImageLoader.loadUrlWithPlaceholder(getContext(),
                        coverUrl,
                        R.drawable.ic_ring_play_controller_cover,
                        ringCover, coverSize);
            }
        }
    }

    /**
     * Routes row taps by mode. The row id is used as the list position, and rows with a negative
     * id are ignored.
     */
    private class RingItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.d(TAG, "click MyRingtone Info.");
            if (id < 0) {
                return;
            }

            int listPosition = (int) id;

            if (editMode) { // 如果在编辑模式，改变checkbox的状态
                CheckBox checkbox = view.findViewById(R.id.checkbox);
                checkbox.toggle();
                // The check state is written into the edit adapter's list, so getCheckedPositions
                // later sees this toggle.
                editAdapter.getCheckedStates().set(listPosition, checkbox.isChecked());
                if (checkbox.isChecked()) {
                    ++selectedCount;
                } else {
                    --selectedCount;
                }

                if (selectedCount > 0) {
                    deleteButton.setText("删除(" + selectedCount + ")");
                } else {
                    deleteButton.setText("删除");
                }

            } else {
                //　如果在正常模式，播放铃声
                DDList collectList = ModuleManager.getUserListManager().getListById("favorite_ring_list");
                PlayerService player = PlayerServiceManager.getInstance().getPlayerService();
                if (player != null) {
                    // Converts the tapped row to a ring index by subtracting the ad rows before
                    // it. Example with adStartPos 6 and adGap 9: row 7 plays index 7-1 = 6.
                    player.playFromList(collectList, listPosition - adCountBefore(listPosition));
                }
            }
        }
    }

    /**
     * Reacts only to updates of the list with id "user_favorite": it refreshes the empty view,
     * drops out of edit mode and redraws the normal adapter.
     */
    private ListLoadListener listDataListener = new ListLoadListener() {
        @Override
        public void onListLoaded(DDList updateList, int status) {
            if (updateList != null && updateList.getListId().equals("user_favorite")) {
                Logger.d(TAG, "data update");
                updateNoDataView();
                setEditMode(false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Keeps the bottom controller in step with the player service; callbacks that arrive while the
     * service is missing are ignored.
     */
    private PlayerListener playStatusListener = new PlayerListener() {
        @Override
        public void onPlayModeChanged(PlayerService.PlayMode mode) {
            FavoriteRingFragment.this.updatePlayMode(mode);
        }

        @Override
        public void onNoticeShown(String listId, final int index) {
            Logger.d(TAG, "onSetPlay");
            PlayerService playService = PlayerServiceManager.getInstance().getPlayerService();
            if (playService != null) {
                RingCacheData ring = playService.getCurrentSong();
                if (ring != null) {
                    Logger.d(TAG, "show play controller");
                    playControllerLayout.setVisibility(View.VISIBLE);
                    bottomShadow.setVisibility(View.VISIBLE);
                    if (progressTask != null) {
                        progressTask.setActive(true);
                    }
                    songNameText.setText(ring.name);
                }

                loadCover(playService);

                if ("user_favorite".equals(listId)) {
                    if (playService.isAutoPlay()) {
                        // The scroll is posted so that it runs after the ListView's pending
                        // layout. It places the playing ring about four rows below the top, and
                        // only for auto-play from the "user_favorite" list.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                int scrollTo = toListPosition(index) - 4;
                                listView.setSelection(scrollTo);
                            }
                        });
                    }
                }
            }
        }

        // Pauses progress updates; the timer itself keeps running until stopProgressTimer.
        @Override
        public void onNoticeHidden(String listId, int index) {
            if (progressTask != null) {
                progressTask.setActive(false);
            }
        }

        @Override
        public void onRangeChanged(String listId, int rangeStart, int rangeLength) {
            PlayerService playService = PlayerServiceManager.getInstance().getPlayerService();
            if (playService != null) {
                int state = rangeLength; // rangeLength是标的当前播放状态
                switch (state) {
                    case PlayerService.STATUS_PREPARING:
                        playButton.setVisibility(View.INVISIBLE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                        playProgress.setVisibility(View.INVISIBLE);
                        break;
                    case PlayerService.STATUS_PLAYING:
                        playButton.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                        playProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.INVISIBLE);
                        break;
                    case PlayerService.STATUS_PAUSED:
                    case PlayerService.STATUS_COMPLETE:
                    case PlayerService.STATUS_STOPPED:
                    case PlayerService.STATUS_ERROR:
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                        playProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Its only real work is in onPageLoaded: when the favorite page arrives, the list is bound if
     * onCreateView couldn't bind it because the list manager wasn't ready yet.
     */
    private PageListener loadListener = new PageListener() {
        @Override
        public void onKeywordChanged(String keyword) {
        }

        @Override
        public void onListCleared() {
            Logger.i(TAG, "load start!");
        }

        @Override
        public void onPageLoaded(int page, List<RingData> loadList, String listId) {
            Logger.i(TAG, "load complete!");
            if (listId.equals("user_favorite")) {
                initListView();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        adEnabled = !AdUtils.isRewardAdDisabled();
        adapter = new FavoriteRingAdapter(getActivity());
        DDList privateRingList = ModuleManager.getUserListManager().getListById("favorite_ring_list");
        // The edit adapter is given the list as it is now; setEditMode refills it each time edit
        // mode is entered.
        editAdapter = new RingListAdapter(getActivity(), privateRingList, "favorite_ring_list");
        adGap = ServerConfig.getInstance().getInt("feed_ad_v3_gap", 9); // 默认每个广告之间9个
        adStartPos = ServerConfig.getInstance().getInt("feed_ad_v3_start_pos", 6); // 默认在第6个位置
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.my_ringtone_favorite, container, false);

        noDataView = contentView.findViewById(R.id.no_data);

        delConfirmView = contentView.findViewById(R.id.del_confirm);
        cancelButton = delConfirmView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        deleteButton = delConfirmView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(deleteClickListener);

        listView = contentView.findViewById(R.id.my_ringtone_like_list);
        // When the favorite data is not ready yet, the list stays unbound until loadListener
        // receives the "user_favorite" page.
        if (ModuleManager.getUserListManager().isReady()) {
            Logger.i(TAG, "favorite ring data is loaded!");
            initListView();
            updateNoDataView();
        }

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new RingItemClickListener());

        playControllerLayout = contentView.findViewById(R.id.play_controller);
        playButton = playControllerLayout.findViewById(R.id.ringitem_play);
        playButton.setOnClickListener(this);
        pauseButton = playControllerLayout.findViewById(R.id.ringitem_pause);
        pauseButton.setOnClickListener(this);
        downloadProgress = playControllerLayout.findViewById(R.id.ringitem_download_progress);
        playProgress = playControllerLayout.findViewById(R.id.play_progress_bar);
        ringCover = playControllerLayout.findViewById(R.id.ringCover);
        ringCover.setOnClickListener(this);
        songNameText = playControllerLayout.findViewById(R.id.tv_play_controller_song_text);
        songNameText.setOnClickListener(this);
        View playNext = playControllerLayout.findViewById(R.id.iv_play_next);
        playNext.setOnClickListener(this);
        View download = playControllerLayout.findViewById(R.id.iv_download_ring);
        download.setOnClickListener(this);

        bottomShadow = contentView.findViewById(R.id.bottom_shadow);
        // Starts a new timer and task for this view; onDestroyView stops both and nulls them, so
        // each view lifetime gets a fresh pair.
        startProgressTimer();
        if (progressTask != null) {
            progressTask.setProgressBar(playProgress);
        }

        // Restores the controller for a song that was already playing before this view was
        // created, since no play-status callback replays that state.
        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        if (ps != null && ps.isPlayingNow()) {
            playControllerLayout.setVisibility(View.VISIBLE);
            bottomShadow.setVisibility(View.VISIBLE);
            if (progressTask != null) {
                progressTask.setActive(true);
            }
            RingData ring = ps.getCurrentRingData();
            songNameText.setText(ring != null ? ring.name : "");
            playButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.INVISIBLE);
        }
        if (ps != null) {
            updatePlayMode(ps.getPlayMode());
            loadCover(ps);
        }

        // Every registration here is matched in onDestroyView, so the listeners only touch views
        // that exist.
        adapter.register();

        ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_RING, loadListener);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listDataListener);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);

        Logger.d(TAG, "FavoriteRingFragment onCreateView");
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "FavoriteRingFragment ondestroyView");
        adapter.unregister();

        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_RING, loadListener);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listDataListener);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);

        // Resetting these flags directly, without calling setEditMode, means the next onCreateView
        // binds the list again and starts out of edit mode, without touching views that are being
        // torn down.
        listInited = false;
        editMode = false;

        stopProgressTimer();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
    }

    /**
     * The root view must be focusable and focused to receive key events, otherwise backKeyListener
     * never sees the back key.
     */
    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();

        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(backKeyListener);
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * A TimerTask can be scheduled only once, so calling this twice without stopProgressTimer in
     * between makes Timer.schedule throw IllegalStateException for the reused task. The period is
     * 250 ms with no initial delay.
     */
    public void startProgressTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new ProgressUpdateTask();
            if (playProgress != null) {
                progressTask.setProgressBar(playProgress);
            }
        }
        if (timer != null && progressTask!= null) {
            Logger.d(TAG, "schedule timer");
            timer.schedule(progressTask, 0, 250);
        }
    }

    /**
     * A cancelled Timer and TimerTask can't be reused, so both are nulled to let the next
     * startProgressTimer build new ones.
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

    @Override
    public void onClick(View v) {
        // Looked up once per click; each branch that needs the service checks it for null.
        PlayerService playService = PlayerServiceManager.getInstance().getPlayerService();
        switch (v.getId()) {
            case R.id.tv_play_mode:
            case R.id.iv_play_mode: {
                // Opens the play-mode dialog anchored to the bottom of the screen, raised 50 dp,
                // with content-sized width and height.
                PlayModeDialog dialog = new PlayModeDialog(getActivity(), R.style.MelnoDexDialog);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                // set the layout
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.x = 0;
                lp.y = CommonUtils.dp2px(50);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.show();

                MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_mode_new");
                break;
            }
            case R.id.iv_download_ring: {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    // When the reward check reports that it showed an ad, the download is skipped
                    // for this click.
                    if (DownloadRewardManager.getInstance().checkAndShowRewardAd(activity)) {
                        return;
                    }
                    if (playService != null) {
                        RingData ring = playService.getCurrentRingData();
                        if (ring != null) {
                            // The download receives a copy of the current ring, not the service's
                            // instance, and the same copy supplies the rid, cucid and uid written
                            // to the action log together with the playing list id.
                            RingData ringClone = ring.copy();
                            boolean issucess = DownloadManager.getInstance(RingDDApp.getAppContext()).downloadSong(activity, ringClone);
                            ToastUtils.showToast(issucess ? "已成功添加到下载" : "下载失败");
                            if (issucess) {
                                DownloadRewardManager.getInstance().onDownloaded();
                            }
                            MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_download");
                            String from = playService.getPlayingListId();
                            if (ringClone != null) {
                                String ext = "&from=" + from
                                        + "&cucid=" + ringClone.cucid
                                        + "&tuid=" + ringClone.uid;
                                UserActionLog.logSetRing(ringClone.rid, 21, ext);
                            }
                        }
                    } else {
                        ToastUtils.showToast("播放服务异常，下载失败");
                    }
                }
                break;
            }
            case R.id.iv_play_next:
                if (playService != null) {
                    playService.playNext(true);
                    MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_next");
                }
                break;

            case R.id.ringCover:
            case R.id.tv_play_controller_song_text:
                if (playService != null) {
                    DuoPlayerActivity.start(getContext());
                    MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_name");
                }
                break;
            case R.id.ringitem_pause:
                if (playService != null) {
                    playService.pause();
                    MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_pause");
                }

                break;

            case R.id.ringitem_play:
                if (playService == null) {
                    return;
                }
                int state = playService.getPlayState();
                // Paused playback resumes in place. After an error, the current list is replayed
                // from the current index. Any other state calls play().
                if (state == PlayerService.STATUS_PAUSED) {
                    playService.resume();
                } else if (state == PlayerService.STATUS_ERROR) {
                    DDList ringList = playService.getCurrentList();
                    int playIndex = playService.getCurrentIndex();
                    playService.playFromList(ringList, playIndex);
                } else {
                    playService.play();
                }
                MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_play");
                break;
            default:
                break;
        }
    }

    private void updatePlayMode(PlayerService.PlayMode playMode) {
    }
}
