/*
 * Hosts a two-tab pager, with a ring list fragment on one tab and a video fragment on the other,
 * plus header links to the tutorial page and to MyChargeRingtoneActivity. onCreate styles the
 * status bar, inflates the layout, and builds the fragment list before it creates the adapter,
 * because ChargePagerAdapter reads fragments and tabTitles by position on every call. The two
 * lists share indexes: position 0 is the audio list and position 1 is the video fragment. Adding a
 * page therefore means adding to both lists.
 */
package com.soldaren.ui.charge;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.ListType;
import com.soldaren.charge.ChargeRingtoneHelper;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.ui.video.VideoHomeFragment;
import com.soldaren.util.AdUtils;
import com.soldaren.util.CommonUtils;
import app.concern.RingList;

import java.util.ArrayList;
import java.util.List;

public class ChargeRingtoneActivity extends SwipeBackActivity{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Indexed in step with fragments by getPageTitle, so its length must equal fragments.size();
     * otherwise a tab position past the end throws.
     */
    private String[] tabTitles = new String[]{"充电音频","充电视频"};

    private List<Fragment> fragments;

    /**
     * Inflates the header with a null parent and makes the whole header, not just the coloured
     * words, open the tutorial page on click.
     */
    private View createHeadView(){
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_head_charge_ringtone,null);
        TextView headText = (TextView)headView.findViewById(R.id.headText);
        headView.setOnClickListener(this::onHeadClick);
        String textContent ="如何设置充电提示音？立刻查看教程";

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(textContent);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#2b83e5"));
        // The text is 16 characters long: nine characters, a full-width question mark at index 9,
        // then six characters at indexes 10 to 15. The span 10..16 therefore colours exactly the
        // trailing six-character link phrase.
        stringBuilder.setSpan(blueSpan,10,16, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        headText.setText(stringBuilder);
        return headView;
    }

    private void initFragments(){
        fragments = new ArrayList<>();

        // The bundle flags switch DDListFragment features on or off; feed ads are enabled only
        // when AdUtils does not report native ads as disabled.
        DDListFragment audioFragment = new DDListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("support_pull_refresh",false);
        bundle.putBoolean("support_play_controller",true);
        bundle.putBoolean("support_quick_top",true);
        bundle.putBoolean("support_feed_ad", !AdUtils.isNativeAdDisabled());
        bundle.putBoolean("support_lazy_load",true);
        bundle.putString("adapter_type", "ring_list_adapter");
        RingList ringList = new RingList(ListType.LIST_TYPE.list_ring_tag, "-5", false, "");
        audioFragment.setArguments(bundle);
        audioFragment.setRingList(ringList);
        fragments.add(audioFragment);

        VideoHomeFragment videoHomeFragment = VideoHomeFragment.newInstanceWithId("fun",101);
        fragments.add(videoHomeFragment);
    }

    private void initViewPager(){
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Links the tabs before the adapter is set; each tab's title comes from
        // ChargePagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        ChargePagerAdapter adapter = new ChargePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void onHeadClick(View view){
        ChargeRingtoneHelper.openTeachPage(this);
    }

    private void onBackClick(View view){
        finish();
    }

    private void onMyChargeClick(View view){
        Intent intent = new Intent(this,MyChargeRingtoneActivity.class);
        startActivity(intent);
    }

    private void bindClickListeners(){
        findViewById(R.id.backButton).setOnClickListener(this::onBackClick);
        findViewById(R.id.myCharge).setOnClickListener(this::onMyChargeClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar white. The light-status flag needs API 23, and outside dark mode it
        // gives dark icons that stay readable on white.
        StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isDarkMode(this)) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_charge_ringtone);
        // Must run before initViewPager, because the adapter's getCount dereferences fragments.
        initFragments();
        initViewPager();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the prebuilt instances held in fragments from getItem instead of creating a new
     * fragment per position.
     */
    private class ChargePagerAdapter extends FragmentStatePagerAdapter{

        public ChargePagerAdapter(FragmentManager fm) {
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

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
