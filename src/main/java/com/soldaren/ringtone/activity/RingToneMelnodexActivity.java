/*
 * Hosts the app's main screen: a bottom radio bar and a non-swiping pager of three or four tab
 * fragments (home, sheet square, an optional video or news tab, and "mine"), with a header that
 * changes per tab. onCreate builds the tabs, starts and binds PlayerService, registers eight
 * ObserverCenter listeners and queues delayed update-check and init messages; onDestroy undoes
 * each of those. Launch intents (custom schemes, deeplinks, push extras, clipboard links) are
 * parsed in handleLaunchIntent and become delayed Handler messages, so navigation happens on the
 * main thread after the screen is up. The navi bar, naviItems and fragments share one index per
 * tab, which every tab switch relies on.
 */
package com.soldaren.ringtone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.duonewslib.ui.fragment.DuoNewsFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.SchemeRingData;
import com.soldaren.player.PlayRecorder;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.tim.AppContext;
import com.soldaren.ui.ad.AdStatistics;
import com.soldaren.ui.fun.FunVideoListActivity;
import com.soldaren.ui.fun.rank.RankListActivity;
import com.soldaren.ui.home.HomepageFrag;
import com.soldaren.ui.home.SheetSquareActivity;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.ui.mine.PlayControllerView;
import com.soldaren.ui.mine.v2.MineFragment;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.settings.QuitAdDialog;
import com.soldaren.ui.sheet.detail.MideRexDetailActivity;
import com.soldaren.ui.sheet.square.SheetSquareFragment;
import com.soldaren.ui.tag.TagRingListActivity;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.MyViewPager;
import com.soldaren.ui.utils.ViewHolderHelper;
import com.soldaren.ui.utils.PlayerInterruptDialog;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.ui.utils.ActionCallback;
import com.soldaren.ui.video.DuoVideoFragment;
import com.soldaren.ui.video.VideoHomeFragment;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.util.AdUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cmcc.CmccManager;
import com.soldaren.util.cmcc.DualSimManager;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.ScreenUtils2;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.SheetLauncher;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.ServiceHub;
import com.soldaren.util.ctcc.ByteEncoder;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.VipUtils;
import com.soldaren.util.ClipboardUtil;
import com.soldaren.util.DownloadUpdateTask;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.MyRadioButton;
import com.soldaren.util.widget.NotificationTipDialog;
import com.soldaren.util.widget.PlayerControllerView;
import com.soldaren.util.widget.SearchKeywordSwitcher;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.core.base.log.Logger;
import app.event.ActivityEventListener;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.module.ModuleManager;
import app.concern.RingList;
import app.listener.RefreshListener;
import app.listener.RingListListener;
import app.listener.RefreshToggleListener;
import app.listener.ResultListener;
import app.listener.TitleListener;
import app.listener.LoadingListener;
import app.listener.IndexListener;
import app.listener.TimeoutListener;
import app.listener.VolumeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RingToneMelnodexActivity extends BaseFragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "RingToneMelnodexActivity";

	/**
	 * Static, so the update comparison in checkUpdate runs at most once per process, even if the
	 * activity is recreated or both the config listener and MSG_CHECK_CONFIG call it.
	 */
	private static boolean updateChecked = false;

	/**
	 * Both pref keys append the channel info, so counts and flags are kept per channel; the value
	 * is fixed once when the class loads.
	 */
	private static final String startTimeKey = "start_time:" + CommonUtils.getChannelInfo();
	private static final String childLearnKey = "click_child_leran:" + CommonUtils.getChannelInfo();

	// 单例instance
	private static RingToneMelnodexActivity instance = null;
	/**
	 * Created by showCleanCacheDialog and cancelled by the MSG_CLEAN_CACHE_DONE handler case;
	 * stays null until a cleanup is first requested.
	 */
	private ProgressDialog cleanCacheDialog;
	private MyViewPager viewPager;
	private RadioGroup naviGroup;
	private ImageView threeRedPoint;
	private ImageView fourRedPoint;
	private ImageView fiveRedPoint;
	private RelativeLayout header;
	private LinearLayout searchEntrance;
	private RelativeLayout searchLayout;
	private View recordView;
	private TextView headerText;
	private InstallApkReceiver installReceiver;
	private QuitAdDialog exitDialog;
	/**
	 * Set right after bindService in onCreate and cleared by stopPlayerService, so unbindService
	 * is called at most once per bind.
	 */
	private boolean serviceBound;
	private PlayerControllerView playerControllerView;
	// Drives the views of the mini player bar.
	private PlayControllerView playController;

	private ViewHolderHelper viewHolderHelper;

	private SearchKeywordSwitcher searchKeywordSwitcher;

	/**
	 * The flag works with click order: a RadioButton checks itself before its click listener runs,
	 * so a tap on a new tab runs onCheckedChanged, the pager change and onPageSelected (which
	 * clears this flag) first; the tab's click handler then only sets it to true. A second tap on
	 * the already checked tab causes no page change, so the handler sees true and refreshes the
	 * fragment.
	 */
	private boolean tabReselect = false;// 是否是重复选中当前的tab

	/**
	 * init is called at the end of onCreate and release in onDestroy; the recorder lives exactly
	 * as long as the activity.
	 */
	private final PlayRecorder playRecorder = new PlayRecorder();

	/**
	 * Config results arrive through ObserverCenter; a successful load triggers the one-time update
	 * check.
	 */
	private RefreshToggleListener configListener = this::onConfigReady;
	private boolean mineSelected;
	/**
	 * Only records that an interruption happened while in the background; onResume turns the flag
	 * into a dialog or a toast.
	 */
	private TimeoutListener playerInterruptListener = this::onPlayerInterrupt;
	/**
	 * True between onResume and onPause; onPlayerInterrupt reads it to decide whether the user can
	 * already see the player state.
	 */
	private boolean resumed;
	/**
	 * Set by onPlayerInterrupt while paused and cleared after onResume shows the tip, so each
	 * background interruption shows one tip.
	 */
	private boolean interruptToastPending;

	/**
	 * Each loaded ring list reports one statistics event, whether the load succeeded or not;
	 * refreshes report nothing.
	 */
	private final ActivityEventListener sheetRingListListener = new RingListListener() {
		@Override
		public void onRingListLoaded(boolean isSuccess, @NonNull List<RingData> ringDataList,
				@NonNull MideRexInfo mideRexInfo) {
			AdStatistics.reportEvent("7");
		}

		@Override
		public void onRingListRefreshed(@NonNull List<RingData> ringDataList,
				@NonNull MideRexInfo mideRexInfo) {}
	};

	private final ActivityEventListener videoUploadListener = new LoadingListener() {
		@Override
		public void onLoadingChanged(boolean state) {
			// Only a change to the loading state true reports the event; a change to false is
			// ignored.
			if (state) {
				AdStatistics.reportEvent("11");
			}
		}
	};

	// 收到通知后切换到铃单广场tab
	private VolumeListener funListHeadListener = new VolumeListener() {
		@Override
		public void onVolumeChanged(int level) {
			// Any other level is ignored. The loop finds the tab by fragment class rather than a
			// fixed index, so it keeps working if tabs are added or removed in initViews;
			// setCurrentItem then fires onPageSelected, which checks the matching radio button.
			if (level == 2) {
				for (int i = 0; i < fragments.size(); i++) {
					Fragment fragment = fragments.get(i);
					if (fragment instanceof SheetSquareFragment) {
						viewPager.setCurrentItem(i, false);
						return;
					}
				}
			}
		}
	};

	private ResultListener userCenterListener = new ResultListener() {
		@Override
		public void onResultReceived(int type, boolean isSuc, String name, String wxopenid) {
			AdStatistics.reportEvent("10");
		}

		@Override
		public void onNameChanged(String oldName, boolean isSuc) {

		}

		@Override
		public void onCodeReceived(int code) {

		}

		// Logged as a logout; puts the plain "mine" icon back on whichever navi button holds the
		// mine tab.
		@Override
		public void onCountChanged(int count) {
			Logger.d(TAG, "onLogout");
			// 登出后恢复“我的”tab的普通图标
			Drawable drawable = ResourceUtil.getDrawable(R.drawable.btn_navi_myring);
			for (int i=0; i<naviItems.size(); i++) {
				NaviItem item = naviItems.get(i);
				if (item.type == TabType.mine) {
					// Relies on child i of naviGroup being the radio button for naviItems entry i;
					// changing the layout order would put the icon on the wrong button or fail the
					// cast.
					MyRadioButton btn = (MyRadioButton) naviGroup.getChildAt(i);
					btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				}
			}
		}

		@Override
		public void onMessageReceived(String msg) {

		}
	};

	// VIP状态变化时更新“我的”tab的图标
	private IndexListener vipListener = new IndexListener() {
		// Any index value triggers the same work: the current VIP state is read again and the mine
		// tab icon is replaced to match it.
		@Override
		public void onIndexChanged(int index) {
			Drawable drawable;
			if (ModuleManager.getUserInfoManager().getUserInfo().isVip()) {
				drawable = ResourceUtil.getDrawable(
						R.drawable.btn_navi_myring_vip);
			} else {
				drawable = ResourceUtil.getDrawable(R.drawable.btn_navi_myring);
			}
			for (int i = 0; i < naviItems.size(); i++) {
				NaviItem item = naviItems.get(i);
				if (item.type == TabType.mine) {
					MyRadioButton btn = (MyRadioButton) naviGroup.getChildAt(i);
					btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				}
			}
		}
	};

	// 应用事件监听：sd卡不可用、退出
	private RefreshListener appListener = new RefreshListener() {
		// The SD card message dialog finishes this activity and exits the whole app when the user
		// confirms; there is no cancel path.
		@Override
		public void onRefreshStart() {
			Logger.d(TAG, "Sd card error");
			new MessageDialog.DialogBuilder(RingToneMelnodexActivity.this)
					.setMessage(R.string.sdcard_not_access)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RingToneMelnodexActivity.this.finish();
							RingDDApp.exitApp();
						}
					})
					.create()
					.show();
		}

		@Override
		public void onRefreshEnd() {
			// The task is first hidden from the recent-apps list, then the activity finishes.
			excludeFromRecents();
			RingToneMelnodexActivity.this.finish();
		}

		@Override
		public void onRefreshResult(boolean suc, boolean reset) {

		}
	};

	/**
	 * Kept parallel to fragments: entry i describes the tab at pager position i and navi button i.
	 * Filled only by initViews.
	 */
	private ArrayList<NaviItem> naviItems = new ArrayList<NaviItem>();
	/**
	 * What-codes for the local handler; each is matched by one case in handleMessage, and most are
	 * sent with a delay so the screen is laid out first.
	 */
	private static final int MSG_UPDATE_DIALOG = 1100;
	private static final int MSG_INSTALL_APK = 1101;
	private static final int MSG_UPDATE_ERROR = 1102;
	private static final int MSG_CLEAN_CACHE_DONE = 1103;
	private static final int MSG_PUSH_SEARCH = 1131;
	private static final int MSG_PUSH_URL = 1132;
	private static final int MSG_PUSH_SHEET = 1133;
	private static final int MSG_PUSH_TAG = 1134;
	private static final int MSG_CHECK_CONFIG = 1141;
	private static final int MSG_DELAYED_INIT = 1142;
	private static final int MSG_WEIXIN_SET_RING = 1143;
	private static final int MSG_OPEN_VIDEO = 1144;
	private static final int MSG_WEIXIN_PLAY_RING = 1145;
	/**
	 * Pager pages in tab order; FragmentAdapter reads its count and items straight from this list.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();
	/**
	 * Publishes the bound PlayerService through PlayerServiceManager; until onServiceConnected
	 * runs, getPlayerService can return null, which is why callers in this class check it.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		// 播放服务
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection", "ServiceConnection: onServiceConnected.");
			// 取得绑定的PlayerService实例
			PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
			PlayerService playerService = binder.getService();
			PlayerServiceManager.getInstance().setPlayerService(playerService);
			Logger.d(TAG, "ServiceConnection: PlayerSercie = " + playerService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection", "ServiceConnection: onServiceDisconnected.");
		}
	};

	/**
	 * Runs on each onCreate and onNewIntent through ObserverCenter.post, reading getIntent()
	 * inside the callback; onNewIntent calls setIntent first so the newest intent is the one
	 * handled. A single intent can trigger several branches below.
	 */
	private void handleLaunchIntent() {
		ObserverCenter.getInstance().post(new ObserverCenter.Callback(){
			@Override
			public void run() {
				Intent intent = getIntent();
				if (null == intent) {
					return;
				}

				// The fixed list id 101 is passed as it stands to FunVideoListActivity.
				if (intent.getBooleanExtra("change_charge", false)) {
					Intent pIntent = new Intent(RingToneMelnodexActivity.this,
							FunVideoListActivity.class);
					pIntent.putExtra("video_list_id", 101);
					startActivity(pIntent);
				}

				//拉起
				String scheme = intent.getScheme();
				// Checks the "ddapp" prefix; a "ringddapp" scheme does not start with it and is
				// handled further down. This path copies only rid, name and artist into a new
				// RingData and sets it as ringtone one second later.
				if (scheme != null && scheme.startsWith("ddapp")) {
					Logger.d(TAG,"scheme:"+intent.getScheme());
					Uri uri = intent.getData();
					if (uri != null) {
						try {
							String action = uri.getQueryParameter("action");
							Logger.d(TAG,"parameter, action:"+uri.getQueryParameter("action"));
							Logger.d(TAG,"parameter, params:"+uri.getQueryParameter("params"));
							if ("setring".equals(action)) {//微信等第三方分享的铃声
								Gson gs = new Gson();
								SchemeRingData srd = gs.fromJson(uri.getQueryParameter("params"),
										SchemeRingData.class);
								if (srd != null) {
									RingData data = new RingData();
									data.rid = srd.rid;
									data.name = srd.name;
									data.artist = srd.artist;
									Logger.d(TAG,"rid:"+data.rid+",name:"+data.name+",artist:"
											+data.artist);

									// The message is delayed 1000 ms, so the player service bound
									// in onCreate has time to connect before MSG_WEIXIN_SET_RING
									// looks it up.
									Message msg = handler.obtainMessage();
									msg.what = MSG_WEIXIN_SET_RING;
									msg.obj = data;
									handler.sendMessageDelayed(msg, 1000);
								}
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Deeplinks are matched by substring in this order, and the first match wins: a
				// URL containing both "search" and "rankList" opens SearchActivity.
				Uri uri = intent.getData();
				if (uri != null && uri.toString().contains("deeplink")) {
					String deeplinkUrl = intent.getData().toString();
					if (deeplinkUrl.contains("search")) {
						startActivity(new Intent(RingToneMelnodexActivity.this,
								SearchActivity.class));
					} else if (deeplinkUrl.contains("sheetSquare")) {
						startActivity(new Intent(RingToneMelnodexActivity.this,
								SheetSquareActivity.class));
					} else if (deeplinkUrl.contains("rankList")) {
						startActivity(new Intent(RingToneMelnodexActivity.this,
								RankListActivity.class));
					} else if (deeplinkUrl.contains("makeRing")) {
						startActivity(new Intent(RingToneMelnodexActivity.this,
								MakeRingActivity.class));
					}
				}

				// Only "ringddapp" links go to handleSchemeUri directly; every other launch,
				// including one with no scheme, checks the clipboard 500 ms later for a link
				// instead.
				if (scheme != null && scheme.startsWith("ringddapp")) {
					Logger.d(TAG,"ddappring scheme:"+intent.getScheme());
					Uri schemeUri = intent.getData();
					if (schemeUri != null) {
						handleSchemeUri(schemeUri);
					}
				} else {
					// 从剪贴板中读取落地页链接
					CheckClipboardForUriThread thread = new CheckClipboardForUriThread();
					// Posted on the app's main handler rather than this activity's, so
					// removeCallbacksAndMessages in onDestroy does not cancel it.
					RingDDApp.getMainHandler().postDelayed(thread, 500);
				}

				//推送消息处理
				String type = intent.getStringExtra("type");
				// A push is handled only when the action extra equals "ddpush" ignoring case and
				// the type extra is present; the target always comes from the "para" extra.
				String action = intent.getStringExtra("action");

				Logger.d(TAG, "push type = " + type);
				// Each push type is delayed 1000 ms. Search is skipped when para is null; url,
				// sheet and tag are posted even with a null para, and the sheet and tag cases drop
				// ids that parse to 0.
				if ((null != type) && ("ddpush".equalsIgnoreCase(action))) {
					if (type.equalsIgnoreCase("search")) {
						String key = intent.getStringExtra("para");
						Logger.d(TAG, "push search:"+key);
						if (null != key) {
							Message msg = handler.obtainMessage(MSG_PUSH_SEARCH, key);
							handler.sendMessageDelayed(msg, 1000);
						}
					} else if (type.equalsIgnoreCase("url")) {
						String url = intent.getStringExtra("para");
						Logger.d(TAG, "push url:"+url);
						Message msg = handler.obtainMessage(MSG_PUSH_URL, url);
						handler.sendMessageDelayed(msg, 1000);
					} else if (type.equalsIgnoreCase("sheet")) {
						String id = intent.getStringExtra("para");
						Logger.d(TAG, "push sheet:" + id);
						Message msg = handler.obtainMessage(MSG_PUSH_SHEET, id);
						handler.sendMessageDelayed(msg, 1000);
					} else if (type.equalsIgnoreCase("tag")) {
						String id = intent.getStringExtra("para");
						Logger.d(TAG, "push tag:" + id);
						Message msg = handler.obtainMessage(MSG_PUSH_TAG, id);
						handler.sendMessageDelayed(msg, 1000);
					} else {
						Logger.e(TAG, "not support action");
					}
				}
			}
		});
	}

	/**
	 * Reads the clipboard text and, when it is not empty, hands it to handleSchemeUri, which only
	 * acts when the text carries a known action query parameter; other text falls through its
	 * checks or its catch blocks.
	 */
	private class CheckClipboardForUriThread implements Runnable {

		@Override
		public void run() {
			String uriString = ClipboardUtil.getClipboardText(RingDDApp.getAppContext());
			if (!TextUtils.isEmpty(uriString)) {
				Uri uri = Uri.parse(uriString);
				if (uri != null) {
					handleSchemeUri(uri);
				}
			}
		}
	}

	/**
	 * Registered in onStart and unregistered in onStop, so the install prompt only appears while
	 * the activity is visible.
	 */
	private class InstallApkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "receive broadcast");
			// A dialog is shown only when both the package name and the path extras are non-empty;
			// confirming installs the file at PackagePath through CommonUtils.
			if (intent.getAction().equals("install_apk_from_start_ad")) {
				String packagePath = intent.getStringExtra("PackagePath");
				String packageName = intent.getStringExtra("PackageName");

				if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(packagePath)) {
					String tip = getResources().getString(R.string.start_ad_down_apk_hint);
					String app = packageName + tip;
					new MessageDialog.DialogBuilder(RingToneMelnodexActivity.this)
							.setTitle(R.string.hint)
							.setMessageText(app)
							.setPositiveButton(R.string.ok, (dialog, which) -> {
								CommonUtils.installApk(packagePath);
								dialog.dismiss();
							})
							.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
							.create()
							.show();
				}
			}
		}
	}

	/**
	 * Title and icon are applied to the navi buttons by setupNaviButtons; type drives header,
	 * status bar and statistics choices per tab.
	 */
	private class NaviItem {
		String title;
		TabType type;
		Drawable icon;

		NaviItem(String title, TabType type, Drawable icon) {
			this.title = title;
			this.type = type;
			this.icon = icon;
		}
	}

	// 侦听handler，修改主界面内容
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Built with the no-argument Handler constructor in a field initializer, so it uses the
		// looper of the thread creating the activity; clearCache posts here from the background
		// and the result is handled on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_DIALOG: {
					showUpdateDialog((String) msg.obj);
					break;
				}
				case 999: {
					String errorContent =
							"目前检测您的网络连接可能有问题，请联系示例应用客服解决一下，客服QQ：123456789, errorContent:" +
							(String) msg.obj;
					new AlertDialog.Builder(RingToneMelnodexActivity.this).setTitle("提示").setMessage(
							errorContent).setPositiveButton(R.string.ok, null).show();
					break;
				}
				// Opens the system installer for the path in msg.obj;
				// FLAG_GRANT_READ_URI_PERMISSION lets the installer read the file Uri returned by
				// CommonUtils.
				case MSG_INSTALL_APK: {
					Uri uri = CommonUtils.getFileUriFromPath((String) msg.obj);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					startActivity(intent);
					break;
				}
				case MSG_UPDATE_ERROR: {
					Toast.makeText(RingToneMelnodexActivity.this, R.string.down_update_apk_error,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Sent by clearCache after the background cleanup; the null check covers a message
				// arriving when no dialog was created.
				case MSG_CLEAN_CACHE_DONE: {
					if (cleanCacheDialog != null) {
						cleanCacheDialog.cancel();
					}

					Toast.makeText(RingToneMelnodexActivity.this, R.string.clean_cache_suc,
							Toast.LENGTH_SHORT).show();
					break;
				}
				case MSG_PUSH_URL: {
					String url = (String) msg.obj;
					Intent intent = new Intent(RingToneMelnodexActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					Logger.d(TAG,"url:"+url);
					startActivity(intent);
					break;
				}
				case MSG_PUSH_SEARCH: {
					String key = (String) msg.obj;
					Intent intent = new Intent(RingToneMelnodexActivity.this, SearchActivity.class);
					intent.putExtra("from", "push");
					intent.putExtra("key", key);
					startActivity(intent);
					break;
				}
				case MSG_PUSH_SHEET: {
					// Ids that do not parse come back as the default 0 and open nothing; "abc"
					// gives 0, "42" opens sheet 42.
					long sheetId = ValueUtils.parseLong((String) msg.obj, 0);
					if (sheetId != 0) {
						MideRexDetailActivity.startById(RingToneMelnodexActivity.this, "push",
								sheetId);
					}
					break;
				}
				case MSG_PUSH_TAG: {
					long tagId = ValueUtils.parseLong((String) msg.obj, 0);
					if (tagId != 0) {
						TagRingListActivity.start(RingToneMelnodexActivity.this, tagId, "", "push");
					}
					break;
				}
				case MSG_CHECK_CONFIG: {
					checkUpdate();
					break;
				}
				// The ringtone is set even if the player service is not bound yet; only playback
				// is skipped in that case.
				case MSG_WEIXIN_SET_RING: {
					// 在handler中处理设置铃声
					RingData data = (RingData) msg.obj;
					if(null != data) {
						PlayerService playerService = PlayerServiceManager.getInstance()
								.getPlayerService();
						if (null != playerService) {
							playerService.playSingle(data, "weixin_share_set_ring");
						}
						SystemRingtoneUtils.setAsRingtone(RingToneMelnodexActivity.this, data,
								"weixin_share_set_ring");
						MobclickAgent.onEvent(RingDDApp.getAppContext(), "set_ring_from_weixin_share");
					}
					break;
				}
				case MSG_WEIXIN_PLAY_RING: {
					// 播放分享的铃声并打开播放页
					RingData data = (RingData) msg.obj;
					if(null != data) {
						PlayerService playerService = PlayerServiceManager.getInstance()
								.getPlayerService();
						// Unlike the set-ring case, the player page opens only when the service is
						// available, since it would have nothing to show otherwise.
						if (null != playerService) {
							playerService.playSingle(data, "weixin_share_set_ring");
							DuoPlayerActivity.start(RingToneMelnodexActivity.this);
						}
					}
					break;
				}
				// Queued 4000 ms after onCreate so the app module's deferred setup does not
				// compete with the first screen.
				case MSG_DELAYED_INIT: {
					ModuleManager.getAppModule().delayInit();
					break;
				}
				case MSG_OPEN_VIDEO: {
					Logger.d(TAG, "handleMessage: open video");
					RingData data = (RingData) msg.obj;
					// Messages without a video URL are dropped. The list is a one-item RingList
					// passed through RingDDApp.putExtra under "video_list", not through the
					// intent.
					if(data != null && !StringUtils.isEmpty(data.vurl)) {// 数据合法性检测
						Intent intent = new Intent(RingDDApp.getAppContext(),
								VideoPlayActivity.class);
						intent.putExtra("from", "ring_related");
						intent.putExtra("from_userpage", false);

						boolean watchFilter = ServerConfig.getInstance()
								.getBoolean("video_watch_filter");
						RingList ringList = new RingList(
								ListType.LIST_TYPE.list_ring_related_video, data.rid, false,
								false, watchFilter);
						ringList.appendData(data);
						RingDDApp.getInstance().putExtra("video_list", ringList);
						RingToneMelnodexActivity.this.startActivity(intent);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Counts the first two launches in a pref: on count 0 it stores 1 and returns; on count 1 it
	 * stores 2 and asks for the notification permission; from 2 on it does nothing, so the request
	 * is made on the second launch only.
	 */
	private void showNotificationTip() {
		// 前两次启动时计数，第二次时请求通知栏权限
		int count = PrefsUtils.getIntPref(this, "cailing_show_notification_open_tip", 0);
		if (count == 0) {
			PrefsUtils.putIntPref(this, "cailing_show_notification_open_tip", ++count);
			return;
		}

		if (count == 1) {
			PrefsUtils.putIntPref(this, "cailing_show_notification_open_tip", ++count);
			// When AndPermission asks for a rationale, showPermissionRationale shows a tip dialog
			// that lets the user continue or cancel; a denial only shows a toast.
			AndPermission.with(this).notification()
					.permission()
					.rationale(this::showPermissionRationale)
					.onDenied(permissions -> ToastUtils.show("需要通知栏控制可以在系统设置中打开"))
					.start();
		}
	}

	/**
	 * Called by the delayed MSG_CHECK_CONFIG and by onConfigReady; the static flag is set before
	 * comparing, so whichever call comes first does the only comparison.
	 */
	private void checkUpdate() {
		if (updateChecked) {
			return;
		}

		updateChecked = true;
		String updateVersion = ServerConfig.getInstance().getString("update_version");
		String thisVersion = CommonUtils.getVersionName();
		Logger.d(TAG, "onConfigListener: update version: " + updateVersion);
		Logger.d(TAG, "onConfigListener: cur version: " + thisVersion);

		// 比较服务器版本与当前版本
		int svc = CommonUtils.versionStringToInt(updateVersion);
		// Both version strings go through CommonUtils.versionStringToInt; for example 520 against
		// 510 posts the dialog, while equal or lower server values do nothing.
		int lvc = CommonUtils.versionStringToInt(thisVersion);
		if (svc > lvc) {
			String updateUrl = ServerConfig.getInstance().getString("update_url");
			// An empty or missing update_url skips the dialog even when the server version is
			// newer.
			if (updateUrl != null && updateUrl.length() > 0) {
				Message msg = handler.obtainMessage(MSG_UPDATE_DIALOG, updateUrl);
				Logger.d(TAG, "onConfigListener: update url: " + updateUrl);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Shared by the ringddapp launch scheme and clipboard links. It dispatches on the action query
	 * parameter: setvideo and setring are converted by SchemeRingData.convert and queued 500 ms
	 * later, openMideRex opens a sheet right away; other actions are ignored. JSON errors and the
	 * exception Uri throws for non-hierarchical URIs are caught and printed.
	 */
	private void handleSchemeUri(Uri uri) {
		try {
			Logger.d(TAG,"ddappring parameter, action:"+uri.getQueryParameter("action"));
			Logger.d(TAG,"ddappring parameter, params:"+uri.getQueryParameter("params"));

			String action = uri.getQueryParameter("action");
			// The setvideo path goes to MSG_OPEN_VIDEO, which still needs a non-empty video URL
			// before opening the player.
			if ("setvideo".equals(action)) {
				Gson gs = new Gson();
				SchemeRingData srd = gs.fromJson(uri.getQueryParameter("params"),
						SchemeRingData.class);
				if (srd != null) {
					RingData data = srd.convert();

					Logger.d(TAG,"rid:"+data.rid+",name:"+data.name+",artist:"
							+data.artist);

					Message msg = handler.obtainMessage();
					msg.what = MSG_OPEN_VIDEO;
					msg.obj = data;
					handler.sendMessageDelayed(msg, 500);
				}
			} else if ("setring".equals(action)) {//微信等第三方分享的铃声
				Gson gs = new Gson();
				SchemeRingData srd = gs.fromJson(uri.getQueryParameter("params"),
						SchemeRingData.class);
				if (srd != null) {
					RingData data = srd.convert();

					Logger.d(TAG,"rid:"+data.rid+",name:"+data.name+",artist:"
							+data.artist);

					Message msg = handler.obtainMessage();
					msg.what = MSG_WEIXIN_PLAY_RING;
					msg.obj = data;
					handler.sendMessageDelayed(msg, 500);
				}
			} else if ("openMideRex".equals(action)) {
				// 打开铃单
				SheetLauncher.openSheet(this, "share",
						UserDataParser.parseSheet(uri.getQueryParameter("params")));
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// intent要求时选中视频tab
	private void selectRequestedVideoTab() {
		// Runs after initViews in onCreate and again in onNewIntent; the video tab is found by
		// class, and if no DuoVideoFragment was added nothing changes.
		if (getIntent().getBooleanExtra("extra_callshow_change_content", false)) {
			for (int i=0; i<fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				if (fragment instanceof DuoVideoFragment) {
					viewPager.setCurrentItem(i, false);
					break;
				}
			}
		}
	}

	/**
	 * Returns the last created activity, or null once that instance is destroyed; a later instance
	 * overwrites it in onCreate.
	 */
	public static RingToneMelnodexActivity getInstance() {
		return instance;
	}

	/**
	 * Stores 1 under childLearnKey so showRedDotsIfNeeded stops showing the dot, then hides the
	 * dot on button five when AdUtils.isToutiaoEnabled returns true, otherwise on button four.
	 */
	private void hideChildLearnDot() {
		PrefsUtils.putIntPref(RingDDApp.getAppContext(), childLearnKey, 1);
		if (AdUtils.isToutiaoEnabled()) {
			fiveRedPoint.setVisibility(View.INVISIBLE);
		} else {
			fourRedPoint.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds naviItems and fragments in matching order (home, sheet square, an optional video or
	 * news tab, mine), so there are three or four tabs; the optional tab needs
	 * AdUtils.isToutiaoEnabled, and CommonUtils.isVideoEnabled chooses video over news.
	 */
	private void initViews(Bundle bundle) {
		playerControllerView = (PlayerControllerView) findViewById(R.id.play_controller);
		playerControllerView.setShadowVisible(false);
		playController = new PlayControllerView(this);
		playController.registerStatusObserver();

		searchKeywordSwitcher = (SearchKeywordSwitcher) findViewById(R.id.textSwitcher);
		headerText = (TextView) findViewById(R.id.header_text);
		header = (RelativeLayout) findViewById(R.id.header);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		recordView = findViewById(R.id.tv_record);
		searchEntrance = (LinearLayout) findViewById(R.id.search_entrance);
		threeRedPoint = (ImageView) findViewById(R.id.iv_three_red_point);
		fiveRedPoint = (ImageView) findViewById(R.id.iv_five_red_point);
		fourRedPoint = (ImageView) findViewById(R.id.iv_four_red_point);

		// 左上角拼多多红包
		ImageView ivRedBag = (ImageView) findViewById(R.id.iv_red_bag);
		ivRedBag.setOnClickListener(this);
		// The corner icon is kept only when pdd_enable is set and the configured pdd_package is
		// not installed; the image loads only if pdd_icon_url is non-empty, otherwise the icon
		// stays visible without a loaded image.
		if (ServerConfig.getInstance().getBoolean("pdd_enable") &&
				!CommonUtils.isPackageInstalled(ServerConfig.getInstance()
						.getString("pdd_package"))) {
			String url = ServerConfig.getInstance().getString("pdd_icon_url");
			if(!StringUtils.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, ivRedBag);
			}
		} else {
			ivRedBag.setVisibility(View.GONE);
		}
		searchLayout.findViewById(R.id.tv_record).setOnClickListener(this);
		((LinearLayout) searchLayout.findViewById(R.id.search_entrance)).setOnClickListener(this);

		// 首页的fragment
		HomepageFrag homepageFrag = new HomepageFrag();
		// A non-null bundle means the activity is being recreated from saved state; the flag is
		// passed to HomepageFrag as it stands.
		homepageFrag.setSkipNextLoad(null != bundle);
		fragments.add(homepageFrag);
		naviItems.add(new NaviItem("首页", TabType.home,
				ContextCompat.getDrawable(this, R.drawable.btn_navi_home)));

		// 铃单tab
		fragments.add(new SheetSquareFragment());
		naviItems.add(new NaviItem("铃单", TabType.category,
				ContextCompat.getDrawable(this, R.drawable.btn_navi_category)));

		// 音视频Tab
		if (AdUtils.isToutiaoEnabled()) {
			// 需要判断视频功能是否开启
			if (CommonUtils.isVideoEnabled()) {
				// The video tab's title comes from server config key call_show_title, the news
				// tab's from toutiao_title, so both labels depend on loaded config.
				Logger.d(TAG, "can show DuoVideoFragment");
				fragments.add(new DuoVideoFragment());
				String title = ServerConfig.getInstance().getString("call_show_title");
				naviItems.add(new NaviItem(title, TabType.short_video,
						ContextCompat.getDrawable(RingToneMelnodexActivity.this,
								R.drawable.btn_navi_video_ring)));
			} else {
				DuoNewsFragment newsFrag = new DuoNewsFragment();
				fragments.add(newsFrag);
				String title = ServerConfig.getInstance().getString("toutiao_title");
				naviItems.add(new NaviItem(title, TabType.news,
						ContextCompat.getDrawable(RingToneMelnodexActivity.this,
								R.drawable.btn_navi_discover)));
			}
		}

		// 这里是“我的”按钮
		fragments.add(new MineFragment());
		// The VIP icon is used only when the user is logged in and marked VIP; every other case
		// gets the plain icon.
		Drawable mineDrawable;
		if (ModuleManager.getUserInfoManager().isLoggedIn()) {
			if (ModuleManager.getUserInfoManager().getUserInfo().isVip()) {
				mineDrawable = ContextCompat.getDrawable(RingToneMelnodexActivity.this,
						R.drawable.btn_navi_myring_vip);
			} else {
				mineDrawable = ContextCompat.getDrawable(RingToneMelnodexActivity.this,
						R.drawable.btn_navi_myring);
			}
		} else {
			mineDrawable = ContextCompat.getDrawable(RingToneMelnodexActivity.this,
					R.drawable.btn_navi_myring);
		}
		naviItems.add(new NaviItem("我的", TabType.mine, mineDrawable));

		// Must run after all naviItems are added, since it reads index 2 and checks the size for
		// buttons four and five.
		setupNaviButtons();

		viewPager = (MyViewPager) findViewById(R.id.vPager);
		// With at most four tabs, a limit of 4 keeps every page alive, so switching tabs does not
		// recreate fragment views.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setCanScroll(false);
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

		naviGroup = (RadioGroup) findViewById(R.id.navi_group);
		naviGroup.setOnCheckedChangeListener(this);
		// Checking button one runs onCheckedChanged, which uses viewPager and the header views, so
		// both must be set up before this line.
		naviGroup.check(R.id.buttonOne);

		viewPager.addOnPageChangeListener(this);

		// Records the initial tab with the "default" label; later taps report the tab index as a
		// string.
		reportNaviClick("default");

		// 检测VIP状态
		VipUtils.checkStatus(this);
	}

	/**
	 * Rationale callback for the notification request: confirming continues the permission flow,
	 * cancelling ends it.
	 */
	private void showPermissionRationale(Context context, Void data,
			final RequestExecutor request) {
		new NotificationTipDialog(this).setListener(
				new NotificationTipDialog.OnActionListener() {
					@Override
					public void onConfirm() {
						request.execute();
					}

					@Override
					public void onCancel() {
						request.cancel();
					}
				}).show();
	}

	// 清理缓存
	private void clearCache() {
		// Runs on a background thread via showCleanCacheDialog; the completion message is sent
		// after cleanupStaleRecords returns.
		DownloadManager dm = DownloadManager.getInstance(getApplicationContext());
		dm.cleanupStaleRecords();

		handler.sendEmptyMessage(MSG_CLEAN_CACHE_DONE);
	}

	/**
	 * A failed config load does nothing here; the delayed MSG_CHECK_CONFIG still calls
	 * checkUpdate.
	 */
	private void onConfigReady(boolean success) {
		if (success) {
			checkUpdate();
		}
	}

	// 播放被打断时，若界面不在前台则在onResume中提示
	private void onPlayerInterrupt() {
		// When the activity is in the foreground no flag is set and no tip is shown later.
		if (!resumed) {
			interruptToastPending = true;
		}
	}

	/**
	 * Bound to navi button three whatever tab sits there; the first tap after a switch only arms
	 * tabReselect, and a repeat tap refreshes fragment 2 according to its class.
	 */
	private void onNewsTabClick(final View v) {
		Logger.d(TAG, "click the three navi btn");
		if (fragments == null || fragments.isEmpty() || viewPager == null) {
			return;
		}

		// Index 2 is read directly; with three tabs it is the MineFragment, which matches none of
		// the refresh branches below.
		Fragment fragment = fragments.get(2);
		if (tabReselect) {
			if (fragment instanceof DuoNewsFragment) {
				((DuoNewsFragment)fragment).refresh();
			} else if (fragment instanceof VideoHomeFragment) {
				((VideoHomeFragment)fragment).refreshIfVisible();
			} else if (fragment instanceof DuoVideoFragment) {
				// Video refresh is broadcast to OBSERVER_VIDEO_REFRESH listeners as onRetry rather
				// than called on the fragment.
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIDEO_REFRESH,
						new ObserverCenter.ObserverCallback<TitleListener>() {
					@Override
					public void call() {
						observer.onRetry();
					}
				});
			}
		} else {
			tabReselect = true;
		}
	}

	/**
	 * Clears UserActionLog.logPending on every tap, before the guard, then follows the same
	 * two-tap pattern: a repeat tap calls onAction on the sheet fragment if it implements
	 * ActionCallback.
	 */
	private void onSheetTabClick(final View v) {
		UserActionLog.logPending = false;

		if (fragments == null || fragments.isEmpty() || viewPager == null) {
			return;
		}

		Fragment fragment = fragments.get(1);
		if (tabReselect) {
			if (fragment instanceof ActionCallback) {
				((ActionCallback)fragment).onAction();
			}
		} else {
			tabReselect = true;
		}
	}

	/**
	 * A repeat tap on home calls onAction on HomepageFrag when it implements ActionCallback; the
	 * first tap after a switch only arms tabReselect.
	 */
	private void onHomeTabClick(final View v) {
		if (fragments == null || fragments.isEmpty() || viewPager == null) {
			return;
		}

		Fragment fragment = fragments.get(0);
		if (tabReselect) {
			if (fragment instanceof ActionCallback) {
				((ActionCallback)fragment).onAction();
			}
		} else {
			tabReselect = true;
		}
	}

	/**
	 * Sends one statistics event with the tab label under the "btn" key.
	 */
	private void reportNaviClick(final String type) {
		Logger.i(TAG, "click btn:" + type);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("btn", type);
		MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_navi_btn_dy", map);
	}

	/**
	 * Ignores a null or empty URL. On confirm the download URL is read again from ServerConfig
	 * instead of using the parameter, and DownloadUpdateTask runs with this activity as its
	 * context.
	 */
	private void showUpdateDialog(String updateUrl) {
		if (updateUrl == null || updateUrl.length() <= 0) {
			return;
		}

		new MessageDialog.DialogBuilder(this)
				.setTitle(R.string.update_hint)
				.setMessage(R.string.has_update_hint)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ToastUtils.show("新版本已开始下载");
						// 下载新的apk
						String url = ServerConfig.getInstance().getString("update_url");
						new DownloadUpdateTask(RingToneMelnodexActivity.this, url).execute();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}

	/**
	 * Forwards every result to UMShareAPI so share and login flows started from fragments get
	 * their callbacks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps each radio button to a pager position and adjusts header and nav bar for the tab type
	 * at that index; the type checks are needed because the same button holds different tabs
	 * depending on how many were created.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.buttonOne: {
				reportNaviClick("0");
				viewPager.setCurrentItem(0, false);
				setHeaderVisibility(true, true, true);
				setNavBackground(false);
				break;
			}
			case R.id.buttonTwo: {
				reportNaviClick("1");
				viewPager.setCurrentItem(1, false);
				setHeaderVisibility(true, true, true);
				setNavBackground(false);
				break;
			}
			case R.id.buttonThree: {
				reportNaviClick("2");
				viewPager.setCurrentItem(2, false);
				// With three tabs, index 2 is mine, so the header is hidden and the third dot
				// cleared; with four, it is the video or news tab with a search header.
				if (naviItems.size() > 2) {
					switch (naviItems.get(2).type) {
						case short_video:
						case news: {
							setHeaderVisibility(true, true, false);
							setNavBackground(false);
							break;
						}
						case draw_video: {
							setHeaderVisibility(false, false, false);
							setNavBackground(true);
							break;
						}
						case mine: {
							setHeaderVisibility(false, false, false);
							setNavBackground(false);
							headerText.setText("我的");
							threeRedPoint.setVisibility(View.INVISIBLE);
							mineSelected = true;
							break;
						}
					}
				}
				break;
			}
			// Button four is hidden when there are only three tabs; with four it holds the mine
			// tab, so its dot is cleared and mineSelected set.
			case R.id.buttonFour: {
				reportNaviClick("3");
				viewPager.setCurrentItem(3, false);
				if (naviItems.size() > 3) {
					switch (naviItems.get(3).type) {
						case draw_video: {
							setHeaderVisibility(false, false, false);
							setNavBackground(true);
							break;
						}
						case mine: {
							setHeaderVisibility(false, false, false);
							setNavBackground(false);
							headerText.setText("我的");
							fourRedPoint.setVisibility(View.INVISIBLE);
							mineSelected = true;
							break;
						}
						case more: {
							setNavBackground(false);
							setHeaderVisibility(true, false, false);
							headerText.setText("更多");
							break;
						}
					}
				}
				break;
			}
			// setupNaviButtons hides button five unless a fifth item exists, so these branches
			// only run if initViews adds one.
			case R.id.buttonFive: {
				reportNaviClick("4");
				viewPager.setCurrentItem(4, false);
				setNavBackground(false);
				if (naviItems.size() > 4) {
					switch (naviItems.get(4).type) {
						case more: {
							setHeaderVisibility(true, false, false);
							headerText.setText("更多");
							break;
						}
						case child: {
							Logger.d(TAG, "show child learn2");
							setHeaderVisibility(false, false, false);
							hideChildLearnDot();

							MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_child_learn");
							break;
						}
						case mine: {
							setHeaderVisibility(false, false, false);
							headerText.setText("我的");
							fourRedPoint.setVisibility(View.INVISIBLE);
							mineSelected = true;
							break;
						}
						case aichang: {
							setHeaderVisibility(false, false, false);
							break;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * PlayerService is looked up once before the switch, and only the record button uses it.
	 */
	@Override
	public void onClick(View v) {
		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		switch (v.getId()) {
			case R.id.search_entrance: {
				Intent intent = new Intent(this, SearchActivity.class);
				String hint = searchKeywordSwitcher.getCurrentText();
				if (!TextUtils.isEmpty(hint)) {
					intent.putExtra("extra_default_keyword", hint);
				}

				// The search source is derived from the current tab: for example position 2
				// holding short_video sends "video", position 1 sends "sheetSquare"; other tabs
				// send no "from" extra.
				int defaultPosition = viewPager.getCurrentItem();
				if (defaultPosition >= 0 && defaultPosition < naviItems.size()) {
					TabType type = naviItems.get(defaultPosition).type;
					if (type == TabType.short_video) {
						intent.putExtra("from", "video");
					} else if (type == TabType.category) {
						intent.putExtra("from", "sheetSquare");
					}
				}

				startActivity(intent);
				break;
			}
			// Playback is stopped before opening the ring maker so two audio sources do not
			// overlap; FLAG_ACTIVITY_SINGLE_TOP reuses the maker if it is already on top.
			case R.id.tv_record: {
				if (null != ps) {
					if (ps.isPlayingNow()) {
						ps.stopPlayback();
					}
				}
				Intent intent = new Intent();
				intent.setClass(this, MakeRingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			}

            // The WebView page is configured entirely from server keys pdd_url, pdd_title and
            // pdd_header_bkg; reportPddLog runs on this click before the page starts.
            case R.id.iv_red_bag: {
				MobclickAgent.onEvent(this, "click_pdd_red_bag");
				Intent intent = new Intent(this, WebViewActivity.class);
				String url = ServerConfig.getInstance().getString("pdd_url");
				intent.putExtra("url", url);
				String title = ServerConfig.getInstance().getString("pdd_title");
				intent.putExtra("title", title);
				String bkg = ServerConfig.getInstance().getString("pdd_header_bkg");
				intent.putExtra("header_bkg", bkg);
				reportPddLog();
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Screen metrics are refreshed first, since setDialogLayout sizes dialogs from them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.d(TAG, "onConfigurationChanged : ");

		ScreenUtils2.refresh();

		//重新调整Dialog大小
		CommonUtils.setDialogLayout(viewHolderHelper);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "RingToneMelnodexActivity:onCreate");

		// super.onCreate must precede setContentView and all findViewById calls in initViews.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isDarkMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		// Set before initViews so code reached through getInstance during setup sees this
		// activity.
		instance = this;

		// 初始化
		DualSimManager.getInstance();
		DownloadManager.getInstance(getApplicationContext());
		ServiceHub.getInstance(getApplicationContext());
		CmccManager.init(getApplicationContext());

		// 记录启动次数
		int count = PrefsUtils.getIntPref(this, startTimeKey, 0);
		// Counts launches under the channel-specific key; for example a stored 4 becomes 5.
		PrefsUtils.putIntPref(this, startTimeKey, ++count);

		// 初始化view、监听器
		initViews(savedInstanceState);
		if (AdUtils.isNativeAdDisabled()) {
			ModuleManager.getAdManager().disable();
		}

		// Volume keys on this screen change the music stream, the one used for ring playback.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 启动service
		Intent player = new Intent(this, PlayerService.class);
		// The service is started before binding so it stays running after unbind; from Android 8.0
		// a background start must use startForegroundService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//Android 8.0以上
			startForegroundService(player);
		} else {
			startService(player);
		}
		// BIND_AUTO_CREATE creates the service if the start has not yet done so; the connection
		// arrives asynchronously in playerConnection.
		bindService(player, playerConnection, Context.BIND_AUTO_CREATE);
		serviceBound = true;

		// 处理启动的intent
		handleLaunchIntent();

		// 展示通知栏控制通知
		showNotificationTip();

		// 检测更新
		handler.sendEmptyMessageDelayed(MSG_CHECK_CONFIG, 2000);

		// 延时初始化
		handler.sendEmptyMessageDelayed(MSG_DELAYED_INIT, 4000);

		// 注册监听
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_CONFIG, configListener);
		// Each of the eight registrations here has a matching unregister in onDestroy; adding a
		// listener here without removing it there would keep this activity reachable from
		// ObserverCenter.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_VIP, vipListener);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_APP, appListener);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_FUN_LIST_HEAD, funListHeadListener);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAYER_INTERRUPT, playerInterruptListener);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_SHEET_RING_LIST, sheetRingListListener);
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_VIDEO_UPLOAD, videoUploadListener);

		Logger.d(TAG, "RingToneMelnodexActivity:onCreate:end");

		// Runs after initViews because it searches fragments and moves the pager.
		selectRequestedVideoTab();

		// Last in onCreate, after the service start and listener registration.
		playRecorder.init();
	}

	/**
	 * Undoes onCreate: unregisters all eight listeners, drops pending handler messages, releases
	 * singletons and unbinds the player.
	 */
	@Override
	protected void onDestroy() {
		Logger.d(TAG, "RingToneMelnodexActivity:onDestroy");

		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_VIP, vipListener);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_APP, appListener);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_CONFIG, configListener);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_FUN_LIST_HEAD, funListHeadListener);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAYER_INTERRUPT, playerInterruptListener);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SHEET_RING_LIST, sheetRingListListener);
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_VIDEO_UPLOAD, videoUploadListener);

		// DualSimManager and ServiceHub are released here although they were created in onCreate,
		// so a new activity instance calls getInstance again for them.
		if (null != DualSimManager.getInstance()) {
			DualSimManager.getInstance().release();
		}

		ServiceHub.getInstance(this).release();

		// Removing all callbacks and messages cancels pending delayed work such as push
		// navigation, the update check and delayed init, so none runs after destroy.
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
		}

		// Only unbinds; the started service keeps running, so background playback can continue.
		stopPlayerService();

		// Cleared only when it still points to this activity, so a newer instance created before
		// this destroy is not wiped.
		if (this == instance) {
			instance = null;
		}

		playRecorder.release();

		if (playController != null) {
			playController.onDestroy();
		}

		super.onDestroy();
	}

	/**
	 * Back always shows the QuitAdDialog and consumes the key, so back never finishes the activity
	 * directly; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 显示退出对话框
			exitDialog = new QuitAdDialog(this, R.style.melnodex_dialog_theme);
			exitDialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Status bar icon colors are reapplied for the current mode, then the new intent is stored
	 * before it is handled, since handleLaunchIntent and selectRequestedVideoTab both read
	 * getIntent().
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		Logger.i(TAG, "RingToneMelnodexActivity:onNewIntent");
		super.onNewIntent(newIntent);

		//设定状态栏中文字颜色
		View decorView = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isDarkMode(this)) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}

		// API 30及以上需要重新布局
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			// Applied only above Android 10, i.e. API 30 and later.
			decorView.requestLayout();
		}

		//设置新的intent
		setIntent(newIntent);

		// 处理启动的intent
		handleLaunchIntent();

		// 检测从视频内容中跳入app后需要展示的内容
		selectRequestedVideoTab();
	}

	/**
	 * Required by ViewPager.OnPageChangeListener; scroll state and offsets are not used here.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Called when the pager changes position, from a tab tap or a listener such as
	 * funListHeadListener; it syncs the radio button, sets the status bar color for the tab type
	 * and reports the shown tab.
	 */
	@Override
	public void onPageSelected(int position) {
		tabReselect = false;// 表示每次重新选中tab后都会重置选中状态
		((RadioButton) naviGroup.getChildAt(position)).setChecked(true);

		// Status bar styling runs only from Android 5.0 and outside dark mode; otherwise the
		// existing colors stay.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !CommonUtils.isDarkMode(this)) {
			switch (naviItems.get(position).type) {
				case home:
				case category:
				case more:
				case navi_ad:
				case news:
				case short_video:
				case child:
				case aichang: {
					// 设置白色背景加黑色字体
					getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						//设定状态栏中文字颜色
						View decorView = getWindow().getDecorView();
						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

						// API 30及以上需要重新布局
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
							decorView.requestLayout();
						}
					}
					break;
				}
				case mine: {
					getWindow().setStatusBarColor(ContextCompat.getColor(this,
							R.color.color_fafafa));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						//设定状态栏中文字颜色
						View decorView = getWindow().getDecorView();
						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

						// API 30及以上需要重新布局
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
							decorView.requestLayout();
						}
					}
					break;
				}
				case draw_video: {
					Logger.d(TAG, "click draw video");
					// 设置黑色背景加白色字体
					View decorView = getWindow().getDecorView();

					// Black bar with SYSTEM_UI_FLAG_VISIBLE clears the light-status-bar flag,
					// giving light icons on the dark background.
					getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bkg_black));
					decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

					// API 30及以上需要重新布局
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
						decorView.requestLayout();
					}
					break;
				}
			}
		}

		reportTabShown(position);
	}

	/**
	 * Cleared before super.onPause so an interrupt reported during pause is recorded as pending.
	 */
	@Override
	protected void onPause() {
		resumed = false;
		Logger.d(TAG, "RingToneMelnodexActivity:onPause");

		super.onPause();
	}

	@Override
	protected void onRestart() {
		Logger.d(TAG, "RingToneMelnodexActivity:onRestart");
		super.onRestart();
	}

	/**
	 * The pending interrupt tip is shown once: PlayerInterruptDialog.showIfNeeded is tried first
	 * and the toast is used only when it returns false.
	 */
	@Override
	protected void onResume() {
		if (searchKeywordSwitcher != null) {
			searchKeywordSwitcher.resume();
		}
		if (interruptToastPending) {
			if (!PlayerInterruptDialog.showIfNeeded(this)) {
				ToastUtils.show(getString(R.string.player_interrupt_toast_tip));
			}
			interruptToastPending = false;
		}
		// Set after the pending tip is handled, so the flag is only true once the activity is
		// fully in the foreground.
		resumed = true;

		Logger.d(TAG, "RingToneMelnodexActivity:onResume");

		super.onResume();

		// Background play is turned off on resume as well as in onStart; either may run after the
		// service connects.
		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		if (ps != null) {
			ps.setBackgroundPlay(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.d(TAG, "onSaveInstanceState : ");
	}

	/**
	 * A new receiver is created and registered on every start and unregistered in onStop, so
	 * registrations stay balanced across repeated start and stop.
	 */
	@Override
	protected void onStart() {
		Logger.d(TAG, "RingToneMelnodexActivity:onStart");
		super.onStart();

		// 注册安装广播
		installReceiver = new InstallApkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("install_apk_from_start_ad");
		// From Android 13 the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(installReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(installReceiver, filter);
		}

		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		if (null != ps) {
			ps.setBackgroundPlay(false);
		}

		// Called on every onStart; the counterpart for stopping is not in this class.
		AppContext.getInstance().start();
	}

	/**
	 * Unregisters the receiver from onStart and tells the player it is now in the background.
	 */
	@Override
	protected void onStop() {
		Logger.d(TAG, "RingToneMelnodexActivity:onStop");
		unregisterReceiver(installReceiver);

		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		if (null != ps) {
			ps.setBackgroundPlay(true);
		}

		super.onStop();
	}

	/**
	 * When the header is shown the record view is always made visible whatever isRecordShown is;
	 * the search entrance and header title swap, one visible and the other invisible. Hiding uses
	 * GONE on the whole header.
	 */
	private void setHeaderVisibility(boolean isHeaderShown, boolean isSearchShown,
			boolean isRecordShown) {
		if (isHeaderShown) {
			header.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			searchEntrance.setVisibility(isSearchShown ? View.VISIBLE : View.INVISIBLE);
			recordView.setVisibility(View.VISIBLE);
			headerText.setVisibility(isSearchShown ? View.INVISIBLE : View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
	}

	/**
	 * Buttons one and two keep their layout text and icons; button three always takes naviItems
	 * index 2, which exists because initViews adds at least three items.
	 */
	private void setupNaviButtons() {
		MyRadioButton buttonOne = (MyRadioButton) findViewById(R.id.buttonOne);
		MyRadioButton navButtonThree = (MyRadioButton) findViewById(R.id.buttonThree);
		MyRadioButton navButtonTwo = (MyRadioButton) findViewById(R.id.buttonTwo);
		navButtonThree.setText(naviItems.get(2).title);
		navButtonThree.setCompoundDrawablesWithIntrinsicBounds(null, naviItems.get(2).icon, null,
				null);

		navButtonThree.setOnClickListener(
				(View v) -> onNewsTabClick(v));

		navButtonTwo.setOnClickListener(
				(View v) -> onSheetTabClick(v));

		buttonOne.setOnClickListener(
				(View v) -> onHomeTabClick(v));

		// Without the news/video tab there are three tabs and "mine" sits on button three.
		if (naviItems.size() > 3) {
			// With four items the mine tab lands here; otherwise button four and its red dot are
			// removed from the layout with GONE.
			MyRadioButton buttonFour = (MyRadioButton) findViewById(R.id.buttonFour);
			buttonFour.setText(naviItems.get(3).title);
			buttonFour.setCompoundDrawablesWithIntrinsicBounds(null, naviItems.get(3).icon, null, null);
		} else {
			findViewById(R.id.buttonFour).setVisibility(View.GONE);
			findViewById(R.id.iv_four_red_point).setVisibility(View.GONE);
		}

		// initViews adds at most four items, so this branch hides button five and its dot.
		if (naviItems.size() > 4) {
			MyRadioButton buttonFive = (MyRadioButton) findViewById(R.id.buttonFive);
			buttonFive.setText(naviItems.get(4).title);
			buttonFive.setCompoundDrawablesWithIntrinsicBounds(null, naviItems.get(4).icon, null,
					null);
		} else {
			findViewById(R.id.buttonFive).setVisibility(View.GONE);
			findViewById(R.id.iv_five_red_point).setVisibility(View.GONE);
		}
	}

	/**
	 * The dot stays until hideChildLearnDot stores 1 under childLearnKey; the same AdUtils check
	 * as hideChildLearnDot picks button five or four.
	 */
	private void showRedDotsIfNeeded() {
		if (PrefsUtils.getIntPref(RingDDApp.getAppContext(), childLearnKey, 0) == 0) {
			if (AdUtils.isToutiaoEnabled()) {
				fiveRedPoint.setVisibility(View.VISIBLE);
			} else {
				fourRedPoint.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Maps the tab type at the position to a statistics code; types without a case, such as home
	 * or news, report an empty code.
	 */
	private void reportTabShown(int position) {
		TabType type = naviItems.get(position).type;
		String code = "";
		switch (type) {
			case category: {
				code = "2";
				break;
			}
			case short_video: {
				code = "3";
				break;
			}
			case mine: {
				code = "4";
				break;
			}
		}
		AdStatistics.reportEvent(code);
	}

	// 解绑播放服务
	private void stopPlayerService() {
		// Called from onDestroy; the flag makes a repeated call a no-op instead of unbinding
		// twice.
		Logger.d(TAG, "stopPlayerService");

		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
		}
	}

	// 显示“清理缓存”进度框，并在后台清理缓存
	public void showCleanCacheDialog() {
		// The dialog cannot be cancelled by the user; it is closed by the MSG_CLEAN_CACHE_DONE
		// message after clearCache finishes.
		cleanCacheDialog = new ProgressDialog(this);
		cleanCacheDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		cleanCacheDialog.setIndeterminate(true);
		cleanCacheDialog.setTitle("");
		cleanCacheDialog.setMessage(getResources().getString(R.string.cleaning_cache));
		cleanCacheDialog.setCancelable(false);
		cleanCacheDialog.show();

		// Cleanup runs off the main thread; clearCache reports back through the handler.
		ThreadUtils.runInBackground(this::clearCache);
	}

	/**
	 * Serves pages straight from fragments, so the count and order follow initViews.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	/**
	 * initViews creates only home, category, short_video or news, and mine items; the other
	 * constants are still matched in onCheckedChanged and onPageSelected.
	 */
	private enum TabType {
		home,
		category,
		mine,
		navi_ad,
		news,
		short_video,
		draw_video,
		more,
		aichang,
		child
	}

	/**
	 * 设置第五个tab的title
	 * @param str 要显示的标题
	 */
	public void setFifthTabTitle(String str) {
		// Empty titles are ignored, as are calls while the activity is finishing.
		if (!StringUtils.isEmpty(str) && !isFinishing()) {
			MyRadioButton button = (MyRadioButton) findViewById(R.id.buttonFive);
			button.setText(str);
		}
	}

	/**
	 * Runs only when pdd_url contains the expected marker; otherwise returns at once. It builds a
	 * query of device values, each encoded before sending, fires one GET and only logs the
	 * response or failure; any exception is caught and logged.
	 */
	private void reportPddLog() {
		String pddUrl = ServerConfig.getInstance().getString("pdd_url");
		if (!pddUrl.contains("pinduoduo")) {
			return;
		}

		try {
			String androidId = "";
			String imei = "";
			// The device id is sent only when READ_PHONE_STATE is granted and the id is non-empty;
			// otherwise the imei parameter is left empty.
			boolean noPermission = !AndPermission.hasPermissions(RingDDApp.getAppContext(),
					Manifest.permission.READ_PHONE_STATE);

			if (!noPermission && !StringUtils.isEmpty(CommonUtils.getDeviceId())) {
				Logger.d(TAG, "imei ori:" + CommonUtils.getDeviceId());
				String base64String = ByteEncoder.encode(CommonUtils.getDeviceId().getBytes());
				imei = ValueUtils.urlEncode(base64String);
				Logger.d(TAG, "imei encode:" + imei);
			}
			// Non-empty android ids go through ByteEncoder and then URL encoding; an empty one is
			// sent as it is.
			androidId = CommonUtils.getAndroidId();
			if (!StringUtils.isEmpty(androidId)) {
				Logger.d(TAG, "android ori:" + androidId);
				String base64String = ByteEncoder.encode(androidId.getBytes());
				androidId = ValueUtils.urlEncode(base64String);
				Logger.d(TAG, "android encode:" + androidId);
			}

			// The timestamp is the current time in milliseconds, as a decimal string.
			String ts = ""+System.currentTimeMillis();
			Logger.d(TAG, "ts:" + ts);

			String os = ValueUtils.urlEncode("安卓");
			Logger.d(TAG, "os:" + os);

			// Unless the MAC_ADDR_UNAVAILABLE placeholder comes back, colons are removed and
			// letters uppercased before URL encoding, e.g. "0a:1b" becomes "0A1B"; the placeholder
			// itself is sent unencoded.
			String macAddress = CommonUtils.getMacAddress();
			if (!macAddress.equals("MAC_ADDR_UNAVAILABLE")) {
				Logger.d(TAG, "mac ori:" + macAddress);
				String replace = macAddress.replaceAll(":", "").toUpperCase();
				macAddress = ValueUtils.urlEncode(replace);
				Logger.d(TAG, "mac encode:" + macAddress);
			}

			// A throwaway WebView is created only to read the default user agent and destroyed
			// right away; creating it needs the main thread, which is where the click handler
			// calls this.
			String ua;
			final WebView web = new WebView(this);
			WebSettings webSettings = web.getSettings();
			if (webSettings != null) {
				ua = ValueUtils.urlEncode(webSettings.getUserAgentString());
			} else {
				ua = "";
			}
			web.destroy();
			Logger.d(TAG, "user agent:" + ua);

			String url = "https://at.pinduoduo.com/a/lsdd?imei=" + imei
					+ "&android_id=" + androidId
					+ "&ua=" + ua
					+ "&mac=" + macAddress
					+ "&os=" + os
					+ "&ts=" + ts;

			Logger.d(TAG, "pdd url:" + url);
			// The response is only logged; nothing in the app depends on the result.
			HttpClient2.getWithCallback(url, new HttpClient2.StringResultCallback() {
				@Override
				public void onFailure(String errCode, String errMsg) {
					Logger.d(TAG, "pdd onFailure, res:" + errMsg);
				}

				@Override
				public void onSuccess(String res) {
					Logger.d(TAG, "pdd onSuccess, res:" + res);
				}
			});
		} catch (Exception e) {
			Logger.e(TAG, "send pdd log exception");
			e.printStackTrace();
		}
	}

	/**
	 * Server config overrides the request: when small_video_type is "dy" and small_videody_style
	 * is "grid", the bar stays white even if black was asked for.
	 */
	private void setNavBackground(boolean isSolidColor) {
		String type = ServerConfig.getInstance().getString("small_video_type");
		String style = ServerConfig.getInstance().getString("small_videody_style");
		if ("dy".equalsIgnoreCase(type) && "grid".equalsIgnoreCase(style)) {
			isSolidColor = false;
		}

		findViewById(R.id.navigatorPanel).setBackgroundColor(RingToneMelnodexActivity.this.
				getResources().getColor(isSolidColor ? R.color.bkg_black : R.color.bkg_white));

	}

	/**
	 * Hides only the app task whose id equals this activity's task; other tasks of the app stay in
	 * the recents list. Runs from Android 5.0, when getAppTasks became available.
	 */
	private void excludeFromRecents() {
		// 从最近任务中不显示本应用
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager activityManager =
					(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager != null) {
				List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
				int curTaskId = getTaskId();
				// A RuntimeException from setExcludeFromRecents is caught per task so the loop and
				// the following finish still run.
				for (int i = 0; i < appTaskList.size(); i++) {
					ActivityManager.AppTask task = appTaskList.get(i);
					if (task.getTaskInfo().id == curTaskId) {
						try {
							task.setExcludeFromRecents(true);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
