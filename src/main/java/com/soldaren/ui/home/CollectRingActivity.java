/*
 * Shows one ring collection screen. onCreate looks up a CollectData object in the application's
 * extras by the "parakey" intent string, sets the header title, and places a DDListFragment with a
 * RingList for that collection's id. initView then fills the cover image, the description and a
 * formatted favourite count, and wires the favourite button to add the collection to the user's
 * list and log the action. The order matters: addListFragment must create listFragment before
 * setRingList is called on it, and initView reads collectData and the button fields that onCreate
 * sets first. onDestroy stops any playback the player service is still running.
 */
package com.soldaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListType;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.UserActionLog;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.core.base.log.Logger;
import app.module.ModuleManager;
import app.concern.RingList;

import java.text.DecimalFormat;

/**
 * 歌单
 */
public class CollectRingActivity extends BaseFragmentActivity {
	private final static String TAG = "CollectListActivity";
	private DDListFragment listFragment;

	private TextView titleView;
	private Button favButton;
	private Button shareButton;

	private CollectData collectData;

	/**
	 * Tags the fragment with adapter_type "ring_list_adapter" and puts it into list_layout;
	 * commitAllowingStateLoss lets the commit go ahead even after the activity's state has been
	 * saved.
	 */
	private void addListFragment() {
		listFragment = new DDListFragment();

		Bundle b = new Bundle();
		b.putString("adapter_type", "ring_list_adapter");
		listFragment.setArguments(b);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.list_layout, listFragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		//歌单背景图片
		ImageView pic = (ImageView) findViewById(R.id.pic);
		TextView desTextView = (TextView) findViewById(R.id.content);
		TextView favnumTextView = (TextView) findViewById(R.id.fav_num);

		ImageLoader.getInstance()
				.displayImage(collectData.pic,
						pic,
						ImageOptions.getInstance().getCollectOptions());

		desTextView.setText(collectData.content);
		// favNum is a string, so it is read through ValueUtils.parseInt with 1000 as its second
		// argument; the resulting number picks the display format below.
		int fav_number = ValueUtils.parseInt(collectData.favNum,1000);

		StringBuilder stringBuilder = new StringBuilder();
		// Counts above 10000 are shown in units of 万 with two decimals: 25300 / 10000 = 2.53,
		// which shows as "2.53万", while exactly 10000 stays "10000".
		if(fav_number > 10000){
			DecimalFormat decimalFormat = new DecimalFormat("#.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足
			float countInWan = (float)fav_number/10000;
			String formatted = decimalFormat.format(countInWan); //format 返回的是字符串
			stringBuilder.append(formatted).append("万");
		}else{
			stringBuilder.append(fav_number);
		}

		favnumTextView.setText(stringBuilder.toString());

		//添加收藏
		favButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Adds the whole CollectData to the user list manager, then logs the collection id
				// with action code 12 and an extern string that names the collect source and list
				// type.
				ModuleManager.getUserListManager().addCollectData(collectData);
				ToastUtils.showToast("添加收藏成功",Toast.LENGTH_SHORT);

				String extern = "&from="+"collect"+"&listType="+ ListType.LIST_TYPE.list_ring_collect;
				UserActionLog.logSetRing(collectData.id, 12,extern);
			}
		});
		//分享
		shareButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_ring);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);
		favButton = (Button) findViewById(R.id.fav_btn) ;
		shareButton = (Button) findViewById(R.id.share_btn);
		titleView = (TextView) findViewById(R.id.header_title);
		View backBtn = findViewById(R.id.backButton);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		// If the intent or the stored extra is missing, only an error is logged: no title, no
		// fragment, and initView is skipped, so the favourite button gets no listener.
		if (intent != null) {
			String key = intent.getStringExtra("parakey");
			collectData = (CollectData) RingDDApp.getInstance().getExtra(key);

			if (collectData != null) {
				titleView.setText(collectData.title);
				addListFragment();

				// Built from the collect list type and this collection's id, then handed to the
				// fragment that addListFragment has just created.
				RingList ringList = new RingList(ListType.LIST_TYPE.list_ring_collect, collectData.id,
						false,"");
				listFragment.setRingList(ringList);
				initView();
			} else {
				Logger.error(TAG, "wrong collect data prarm");
			}
		} else {
			Logger.error(TAG, "wrong intent null");
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving this screen stops playback, but only if the player service exists and reports
		// that it is playing.
		PlayerService playerService = PlayerServiceManager.getInstance().getPlayerService();
		if(playerService != null && playerService.isPlayingNow()){
			playerService.stopPlayback();
		}

		super.onDestroy();
	}
}
