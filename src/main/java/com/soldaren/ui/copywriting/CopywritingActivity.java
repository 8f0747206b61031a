/*
 * Shows one swipe-back screen that hosts CopywritingFragment for list id 117 under a white status
 * bar and an app bar whose back button closes the activity. On API 23 and above, outside dark
 * mode, the light status bar flag makes the status bar icons dark so they stay readable on white.
 * The fragment is added only on a fresh start, because after recreation the fragment manager has
 * already restored it.
 */
package com.soldaren.ui.copywriting;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ResourceUtil;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.DuoAppBar;

public class CopywritingActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ResourceUtil.getColor(R.color.white), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtils.isDarkMode(this)) {
            // 非深色模式下使用深色的状态栏文字
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_copywriting);

        DuoAppBar appBar = findViewById(R.id.appBar);
        appBar.setOnBackClickListener(this::finish);

        if (savedInstanceState != null) {
            // The restored fragment is already attached.
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseFragment fragment = CopywritingFragment.newInstance(117);
        transaction.add(R.id.fragmentContain, fragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved;
        // the transaction is then simply not kept in that saved state.
        transaction.commitAllowingStateLoss();
        // The visible hint is set right after the commit so the hosted fragment is treated as the
        // shown page from its first load.
        fragment.setUserVisibleHint(true);
    }
}
