package com.soldaren.ui.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.ListType;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.DuoAppBar;

import app.concern.RingList;

/**
 * The rings of one tag, page by page. name is the tag's text when the caller has it, or the rid
 * of the ring whose tag was tapped (the server then puts related rings first); title "search"
 * marks a tag tapped on the search page.
 */
public class TagRingListActivity extends SwipeBackActivity {
    private static final String EXTRA_TAG_ID = "tag_id";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_TITLE = "title";
    private static final String FROM_SEARCH = "search";

    public static void start(Context context, long tagId, String name, String title) {
        Intent intent = new Intent(context, TagRingListActivity.class);
        intent.putExtra(EXTRA_TAG_ID, tagId);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_activity_ring_list);

        Intent intent = getIntent();
        long tagId = intent.getLongExtra(EXTRA_TAG_ID, 0);
        String name = intent.getStringExtra(EXTRA_NAME);
        boolean fromSearch = FROM_SEARCH.equals(intent.getStringExtra(EXTRA_TITLE));
        boolean nameIsRid = !TextUtils.isEmpty(name) && TextUtils.isDigitsOnly(name);

        DuoAppBar appBar = findViewById(R.id.tag_ring_list_app_bar);
        appBar.setOnBackClickListener(new DuoAppBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        TextView titleView = appBar.findViewById(R.id.widget_app_bar_title);
        titleView.setText(TextUtils.isEmpty(name) || nameIsRid ? getString(R.string.tag_ring_list_title) : name);

        // The list is not kept across a restore, so a fresh fragment replaces the restored one.
        String from = (fromSearch ? UserActionLog.PREFIX_SEARCHTAG : UserActionLog.PREFIX_RINGTAG) + tagId;
        RingList list = new RingList(fromSearch ? ListType.LIST_TYPE.list_ring_search_tag : ListType.LIST_TYPE.list_ring_tag,
                String.valueOf(tagId), from, false, nameIsRid ? name : "");
        DDListFragment fragment = new DDListFragment();
        Bundle args = new Bundle();
        args.putString(DDListFragment.ARG_ADAPTER_TYPE, DDListFragment.RING_LIST_ADAPTER);
        args.putBoolean(DDListFragment.ARG_SUPPORT_PULL_REFRESH, true);
        args.putBoolean(DDListFragment.ARG_SUPPORT_PLAY_CONTROLLER, true);
        args.putBoolean(DDListFragment.ARG_SUPPORT_QUICK_TOP, true);
        fragment.setArguments(args);
        fragment.setRingList(list);
        getSupportFragmentManager().beginTransaction().replace(R.id.tag_ring_list_container, fragment).commit();
    }
}
