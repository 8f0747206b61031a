/*
 * A list fragment that puts a header above its list: a FixedListHeadView row of shortcut tiles
 * built by FunHeadAdapter, plus three buttons that open video lists or the charge-ringtone screen.
 * The header is inserted once, on the first lazyLoad that finds the fragment loadable and its view
 * created, guarded by headInserted. Tile clicks go through onItemClick, which maps a HeadItem type
 * to an activity or to SheetLauncher; button clicks come back to this fragment's onClick.
 * onViewCreated also hooks a RingListSheetGroup onto a RingListAdapter2 when the arguments carry a
 * sheet id.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.charge.ChargeRingtoneActivity;
import com.soldaren.ui.fun.AlarmRingListActivity;
import com.soldaren.ui.fun.FunVideoListActivity;
import com.soldaren.ui.fun.rank.RankListActivity;
import com.soldaren.ui.fun.ringtone.FunRingListActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.RingListAdapter2;
import com.soldaren.ui.utils.RingListSheetGroup;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.SheetLauncher;
import com.soldaren.util.UserActionLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class FunHeadListFragment extends DDListFragment {
    /**
     * Set once the header is added so later lazyLoad calls do not insert a second header.
     */
    private boolean headInserted;
    /**
     * Holds the FixedListHeadView of whichever header method ran last.
     */
    FixedListHeadView headView;
    
    /**
     * One tile kind; its type alone selects the icon and title through the switches below, and an
     * unknown type gets icon 0 and a fallback title.
     */
    private static class HeadItem {
        static final int TYPE_RECOMMEND = 0;
        static final int TYPE_RINGTONE = 1;
        static final int TYPE_SQUARE = 2;
        static final int TYPE_RANK = 3;
        static final int TYPE_CHARGE = 4;
        static final int TYPE_ALARM = 5;
        
        private int type;

        int getType() {
            return type;
        }

        @DrawableRes
        int getIconRes() {
            switch (type) {
                case TYPE_RANK:
                    return R.drawable.ic_list_top_rank;
                case TYPE_CHARGE:
                    return R.drawable.ic_list_top_charge;
                case TYPE_RINGTONE:
                    return R.drawable.ic_list_top_ringtone;
                case TYPE_SQUARE:
                    return R.drawable.ic_list_top_square;
                case TYPE_RECOMMEND:
                    return R.drawable.ic_list_top_recommend;
                case TYPE_ALARM:
                    return R.drawable.ic_list_top_alarm;
                default:
                    return 0;
            }
        }

        String getTitle() {
            switch (type) {
                case TYPE_RANK:
                    return "排行榜";
                case TYPE_CHARGE:
                    return "充电提示音";
                case TYPE_RINGTONE:
                    return "铃声榜";
                case TYPE_SQUARE:
                    return "铃单广场";
                case TYPE_RECOMMEND:
                    return "每日推荐";
                case TYPE_ALARM:
                    return "闹铃榜";
                default:
                    return "未知";
            }
        }

        private HeadItem(int type) {
            this.type = type;
        }
    }

    /**
     * Supplies five tiles in a fixed order: TYPE_RECOMMEND, TYPE_RINGTONE, TYPE_ALARM, TYPE_RANK,
     * TYPE_SQUARE.
     */
    private static class FunHeadAdapter extends FixedListHeadView.HeadAdapter {
        private Context context;
        private List<HeadItem> items;

        private FunHeadAdapter(@NonNull Context context) {
            this.context = context;
            // Capacity 5 matches the five items added below.
            this.items = new ArrayList<>(5);
            this.items.add(new HeadItem(HeadItem.TYPE_RECOMMEND));
            this.items.add(new HeadItem(HeadItem.TYPE_RINGTONE));
            this.items.add(new HeadItem(HeadItem.TYPE_ALARM));
            this.items.add(new HeadItem(HeadItem.TYPE_RANK));
            this.items.add(new HeadItem(HeadItem.TYPE_SQUARE));
        }

        /**
         * Dispatches on the tile type; a type with no case does nothing.
         */
        private void onItemClick(HeadItem item, View v) {
            int type = item.getType();
            switch (type) {
                case HeadItem.TYPE_CHARGE:
                    openCharge();
                    break;
                case HeadItem.TYPE_RANK:
                    openRank();
                    break;
                case HeadItem.TYPE_RECOMMEND:
                    openDailyRecommend();
                    break;
                case HeadItem.TYPE_RINGTONE:
                    openRingList();
                    break;
                case HeadItem.TYPE_SQUARE:
                    openSquare();
                    break;
                case HeadItem.TYPE_ALARM:
                    openAlarmList();
                    break;
                default:
                    break;
            }
        }

        private void openAlarmList() {
            Intent intent = new Intent(context, AlarmRingListActivity.class);
            context.startActivity(intent);
        }

        private void openCharge() {
            Intent intent = new Intent(context, ChargeRingtoneActivity.class);
            context.startActivity(intent);
        }

        private void openDailyRecommend() {
            SheetLauncher.showDailyRecommend(context, "daily_rec");
        }

        private void openRank() {
            Intent intent = new Intent(RingDDApp.getAppContext(), RankListActivity.class);
            context.startActivity(intent);
        }

        private void openRingList() {
            Intent intent = new Intent(context, FunRingListActivity.class);
            context.startActivity(intent);
        }

        private void openSquare() {
            Intent intent = new Intent(context, SheetSquareActivity.class);
            context.startActivity(intent);
            UserActionLog.logPending = true;
        }

        @Override
        protected int getCount() {
            // The host creates exactly this many views; positions with no matching entry in items
            // are hidden by bindView.
            return 5;
        }

        @NonNull
        @Override
        protected View createView(int i) {
            // Inflated with no parent, so the host's weighted layout params from setAdapter are
            // the ones that apply.
            return LayoutInflater.from(context).inflate(R.layout.item_list_top_fun, null);
        }

        @Override
        protected void bindView(View view, int position) {
            // Out-of-range positions and null entries become INVISIBLE, which keeps their share of
            // the width so the other tiles stay in place.
            if (position < 0 || position >= items.size()) {
                view.setVisibility(View.INVISIBLE);
                return;
            }
            final HeadItem item = items.get(position);
            if (item == null) {
                view.setVisibility(View.INVISIBLE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            TextView title = view.findViewById(R.id.funTitle);
            TextView dayText = view.findViewById(R.id.dayText);
            ImageView imageView = view.findViewById(R.id.funImg);
            ImageView ylt = view.findViewById(R.id.yiqiting);
            title.setText(item.getTitle());
            // Only the recommend tile turns dayText visible and shows the day of the month, e.g.
            // "7" on the 7th; other tiles leave it as the layout sets it.
            if (item.getType() == HeadItem.TYPE_RECOMMEND) {
                dayText.setVisibility(View.VISIBLE);
                dayText.setText(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            }
            imageView.setImageResource(item.getIconRes());
            // Set on every bind, so the badge is visible on the square tile and GONE on all
            // others.
            ylt.setVisibility(item.getType() == HeadItem.TYPE_SQUARE ? View.VISIBLE : View.GONE);
            // The listener captures this position's item; each rebind replaces it.
            view.setOnClickListener(v -> onItemClick(item, v));
        }
    }

    /**
     * Builds a standalone tile row with 12dp side padding, 20dp top and 15dp bottom; does nothing
     * when the fragment has no context.
     */
    private void addListHeader() {
        Context context = getContext();
        if (context != null) {
            headView = new FixedListHeadView(context);
            int margin = CommonUtils.dp2px(20.0F);
            int dim = CommonUtils.dp2px(15.0F);
            int sidePadding = CommonUtils.dp2px(12.0F);
            headView.setPadding(sidePadding, margin, sidePadding, dim);
            headView.setAdapter(new FunHeadAdapter(context));
            setHeaderView(headView);
        }
    }
    
    /**
     * Inflates the full header layout, routes its three buttons to this fragment's onClick and
     * fills the FixedListHeadView found inside it; nothing is added when getContext returns null.
     */
    private void addFunRingHeader() {
        Context context = getContext();
        if (context != null) {
            View head = LayoutInflater.from(context)
                    .inflate(R.layout.layout_head_fun_ring_list, null);
            head.findViewById(R.id.callshowButton).setOnClickListener(this);
            head.findViewById(R.id.chargeRingButton).setOnClickListener(this);
            head.findViewById(R.id.wallpaperButton).setOnClickListener(this);
            headView = head.findViewById(R.id.fixHeadView);
            headView.setAdapter(new FunHeadAdapter(context));
            setHeaderView(head);
        }
    }

    @Override
    protected void lazyLoad() {
        // All three conditions are needed: the fragment must be loadable, its view must exist, and
        // no header may be present yet; the header is added before super.lazyLoad runs.
        if (isLoadable && viewCreated && !headInserted) {
            addFunRingHeader();
            headInserted = true;
        }
        super.lazyLoad();
    }

    @Override
    public void onClick(View v) {
        // Both video buttons open FunVideoListActivity and differ only in the "video_list_id"
        // extra, 3 for callshowButton and 2 for wallpaperButton; any other id is passed to the
        // base class.
        switch (v.getId()) {
            case R.id.callshowButton:
                Intent intent = new Intent(getContext(), FunVideoListActivity.class);
                intent.putExtra("video_list_id", 3);
                startActivity(intent);
                break;
            case R.id.chargeRingButton:
                startActivity(new Intent(getContext(), ChargeRingtoneActivity.class));
                break;
            case R.id.wallpaperButton:
                // Reuses the intent variable declared in the first case, since all cases share one
                // switch scope.
                intent = new Intent(getContext(), FunVideoListActivity.class);
                intent.putExtra("video_list_id", 2);
                startActivity(intent);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a RingListAdapter2 gets a sheet group, and only when "top_list_sheet_id_v3" is
        // present; the default -1 stands for an absent id.
        if (adapter instanceof RingListAdapter2) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                long id = bundle.getLong("top_list_sheet_id_v3", -1);
                if (id != -1) {
                    ((RingListAdapter2) adapter).setItemBindListener(new RingListSheetGroup((RingListAdapter2) adapter, id));
                }
            }
        }
    }
}
