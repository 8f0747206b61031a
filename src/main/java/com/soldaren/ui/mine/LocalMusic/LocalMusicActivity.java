/*
 * Hosts four tabs of local media (songs, ringtones, videos, folders) behind a storage permission
 * check, and drives the shared player controller. onCreate only wires the back button and the
 * permission tip, then requests permission. setupViews runs from the grant callback or from
 * onActivityResult. It builds the fragments, the ViewPager and the MagicIndicator tab strip,
 * starts a scan if none has run yet, and registers scanObserver. scanObserver switches between the
 * loading layout and the pager as the scan manager reports progress, and onDestroy unregisters it.
 * onClick handles the back and refresh buttons as well as the player controller's ids.
 */
package com.soldaren.ui.mine.LocalMusic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.makering.ScanFolderFrag;
import com.soldaren.ui.makering.ScanMusicFrag;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.PlayModeDialog;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.ui.video.local.LocalVideoFragment;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.MessageDialog;
import com.soldaren.util.widget.PlayerControllerView;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;
import app.listener.SearchListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 本地音乐列表类。
 * 包含单曲、铃声、视频、以及目录查询
 */
public class LocalMusicActivity extends BaseFragmentActivity implements View.OnClickListener{
	private String TAG = "LocalMusicActivity";
	/**
	 * Tab order here must match the order in which initFragments adds fragments, and the count of
	 * 4 returned by both adapters.
	 */
	private String[] tabTitles = {"单曲","铃声", "视频", "文件夹"};
	private RelativeLayout scanLoadingLayout;	// 本地音乐扫描时显示loading
	private ViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<>();
	private  final int defaultTab = 1;
	PlayerControllerView playerController;
	private TextView permissionTipView;
	private boolean hasStoragePermission;
	CommonNavigatorAdapter navigatorAdapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_music);
		StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.bkg_green), 0);

		findViewById(R.id.back).setOnClickListener(this);

		permissionTipView = findViewById(R.id.permission_died_tip);
		// Hides the tip and asks again; onDenied shows it once more if the user refuses again.
		permissionTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				permissionTipView.setVisibility(View.GONE);
				requestPermission();
			}
		});

		requestPermission();
	}

	private void requestPermission() {
		PermissionHelper.requestPermission(this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				// Storage-dependent views are only built after a grant; until then viewPager,
				// scanLoadingLayout and playerController stay null.
				setupViews();
			}

			@Override
			public void onDenied() {
				permissionTipView.setVisibility(View.VISIBLE);
			}

			@Override
			public String getRequestTip() {
				return "扫描本地音乐/铃声/视频需要使用存储权限，请您授予该权限";
			}

			@Override
			public String getDeniedTip() {
				return null;
			}
		});
	}

	private void setupViews() {
		findViewById(R.id.btn_refresh).setOnClickListener(this);

		scanLoadingLayout = findViewById(R.id.layout_scan_loading);

		viewPager = findViewById(R.id.vPager);
		playerController = findViewById(R.id.controllerView);
		playerController.setSupportDownload(false);

		// With four pages and a limit of 4, every tab's fragment is kept alive when the user
		// swipes away from it.
		viewPager.setOffscreenPageLimit(4);
		// Fragments must exist before the adapters are set, since TabPagerAdapter indexes the
		// fragments list and getTitleView returns null while that list is empty.
		initFragments();
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(this);
		navigatorAdapter = new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				// Builds a title only once fragments exist; each title's click jumps the pager to
				// that tab's index.
				if (fragments.size() >0) {
					ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
					simplePagerTitleView.setNormalColor(ResourceUtil.getColor(R.color.text_black));
					simplePagerTitleView.setSelectedColor(ResourceUtil.getColor(R.color.text_green));
					simplePagerTitleView.setText(tabTitles[index]);

					simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							viewPager.setCurrentItem(index);
						}
					});
					return simplePagerTitleView;
				}
				return null;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
				linePagerIndicator.setMode(1);
				linePagerIndicator.setColors(ResourceUtil.getColor(R.color.text_green));
				return linePagerIndicator;
			}
		};

		commonNavigator.setAdapter(navigatorAdapter);
		commonNavigator.setAdjustMode(true);
		magicIndicator.setNavigator(commonNavigator);
		magicIndicator.setBackgroundColor(ResourceUtil.getColor(R.color.white));

		// Links the indicator to the pager's scroll and selection, so the line and title colours
		// follow swipes and title clicks.
		ViewPagerHelper.bind(magicIndicator, viewPager);

		viewPager.getAdapter().notifyDataSetChanged();
		navigatorAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0);

		// Scans only when no scan has run yet; otherwise the loading layout is hidden and the
		// pager is shown straight away with the earlier results.
		if (!ModuleManager.getScanMusicManager().hasScanned()) {
			ModuleManager.getScanMusicManager().startScan();
		}else{
			scanLoadingLayout.setVisibility(View.INVISIBLE);
			viewPager.setVisibility(View.VISIBLE);
		}

		// Registered last, after every view the callbacks touch has been looked up.
		ObserverCenter.getInstance().register(ObserverType.OBSERVER_SCAN_MUSIC,scanObserver);
	}

	/**
	 * Builds one fragment per tab in tabTitles order; the two ScanMusicFrag instances differ only
	 * by their "type" argument, "music" or "ring".
	 */
	private void initFragments() {
		Bundle bundle = new Bundle();
		bundle.putString("type","music");
		// 单曲
		Fragment musicFrag = new ScanMusicFrag();
		musicFrag.setArguments(bundle);
		fragments.add(musicFrag);

		// 铃声
		Bundle ringArgs = new Bundle();
		ringArgs.putString("type","ring");
		Fragment ringFrag = new ScanMusicFrag();
		ringFrag.setArguments(ringArgs);
		fragments.add(ringFrag);

		// 视频
		Fragment videoFrag = new LocalVideoFragment();
		fragments.add(videoFrag);

		// 文件夹
		Fragment folderFrag = new ScanFolderFrag();
		fragments.add(folderFrag);

	}

	@Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When PermissionHelper.checkPermissionResult accepts this request code, the views are
		// built here instead of through onGranted.
		if(PermissionHelper.checkPermissionResult(this,requestCode)){
			setupViews();
		}
	}

	private class TabPagerAdapter extends FragmentPagerAdapter{
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			// Fixed at 4 to match tabTitles and fragments; with fewer fragments, getItem would
			// throw for the missing index.
			return 4;
		}

		@Override public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so the observer stops receiving scan events once the
		// activity is going away.
		ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SCAN_MUSIC,scanObserver);
		super.onDestroy();
	}


	/**
	 * Receives scan progress for OBSERVER_SCAN_MUSIC. onSearchStart hides the loading layout and
	 * shows the pager, and onSearchEnd does the reverse. onSearchError leaves the views as they
	 * are but shows a toast and a dialog about the storage permission.
	 */
	SearchListener scanObserver = new SearchListener() {
		@Override
		public void onSearchStart() {
			Logger.debug(TAG,"scan complete");
			scanLoadingLayout.setVisibility(View.INVISIBLE);
			viewPager.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSearchError(String errString) {
			Logger.debug(TAG,"scan error");
			ToastUtils.show("扫描本地音乐出错");
			// The dialog has only a confirm button with no listener, so pressing it just closes
			// the dialog.
			new MessageDialog.DialogBuilder(LocalMusicActivity.this).setTitle("提示")
					.setMessage("若无法获取本地音乐列表，请尝试通过手机的“权限管理”功能，设置乐音盒的存储权限。如何设置请百度 “机型 + 权限管理”")
					.setPositiveButton("确定", null).create().show();
		}

		@Override
		public void onSearchEnd() {
			Logger.debug(TAG,"scan start");
			scanLoadingLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.INVISIBLE);
		}
	};


	@Override
	public void onClick(View view) {
		// Looked up once per click; each case that uses the service does nothing when it is null.
		PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
		Dialog dlg = null;
		Window window = null;
		WindowManager.LayoutParams lp = null;
		switch (view.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.btn_refresh://重新扫描本地音乐
				// Refresh always starts a new scan, whatever the current state. onSearchEnd then
				// brings back the loading layout.
				ModuleManager.getScanMusicManager().startScan();
				break;
			case R.id.ringCover:
			case R.id.tv_play_controller_song_text://点击进入播放详情界面
				if (ps == null) {
					break;
				}
				DuoPlayerActivity.start(LocalMusicActivity.this);
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_name");
				break;
			case R.id.ringitem_play://播放
				if (ps == null) {
					break;
				}
				// A paused track resumes in place, an error state restarts the current list at the
				// current index through playFromList, and any other state calls play().
				int state = ps.getPlayState();
				if (state == PlayerService.STATUS_PAUSED) {
					ps.resume();
				} else if (state == PlayerService.STATUS_ERROR) {
					ps.playFromList(ps.getCurrentList(), ps.getCurrentIndex());
				}else {
					ps.play();
				}
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_play");
				break;
			case R.id.iv_play_next://下一首
				if (ps != null) {
					ps.playNext(true);
					MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_next");
				}
				break;
			case R.id.ringitem_pause://暂停播放
				if (ps != null) {
					ps.pause();
					MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_pause");
				}
				break;
			case R.id.tv_play_mode://切换播放模式
			case R.id.iv_play_mode:
				// Shows the play mode chooser pinned to the bottom of the window and raised by
				// 50dp through lp.y, sized to its content in both directions.
				dlg = new PlayModeDialog(LocalMusicActivity.this, R.style.MelnoDexDialog);
				window = dlg.getWindow();
				window.setGravity(Gravity.BOTTOM);
				lp = window.getAttributes();
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				lp.x = 0;
				lp.y = CommonUtils.dp2px(50.0F);
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
				dlg.show();
				MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_mode_new");
				break;
		}
	}
}
