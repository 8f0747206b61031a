package com.soldaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.ValueUtils;

import app.concern.RingList;
import app.core.base.log.Logger;

/**
 * 艺人的铃声：头部是艺人信息，下面是艺人的铃声列表。
 * 艺人数据由调用者放在 RingDDApp 的 extra 里，键名通过 intent 的 "parakey" 传入。
 */
public class ArtistRingActivity extends BaseFragmentActivity {
	private static final String TAG = "ArtistRingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_ring);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);
		findViewById(R.id.backButton).setOnClickListener(v -> finish());

		Intent intent = getIntent();
		String key = intent == null ? null : intent.getStringExtra("parakey");
		Object extra = key == null ? null : RingDDApp.getInstance().getExtra(key);
		if (!(extra instanceof ArtistData)) {
			Logger.error(TAG, "wrong artist data param");
			return;
		}
		ArtistData artist = (ArtistData) extra;

		((TextView) findViewById(R.id.header_title)).setText(artist.name);
		ImageLoader.getInstance().displayImage(artist.pic, (ImageView) findViewById(R.id.pic),
				ImageOptions.getInstance().getArtistOptions());
		((TextView) findViewById(R.id.artist_work)).setText(artist.work);
		((TextView) findViewById(R.id.artist_sale)).setText("彩铃销量：" + ValueUtils.formatCount(artist.sale));

		DDListFragment listFragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString("adapter_type", "ring_list_adapter");
		listFragment.setArguments(args);
		listFragment.setRingList(new RingList(ListType.LIST_TYPE.list_ring_artist, artist.name, false, ""));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.list_layout, listFragment);
		ft.commitAllowingStateLoss();
	}
}
