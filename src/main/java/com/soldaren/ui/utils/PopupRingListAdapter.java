/*
 * Backs a popup playlist. Each row shows a ring's name, a play indicator when it is the song the
 * player service is on, and a favorite checkbox tied to favorite_ring_list. setData swaps the
 * DDList. register attaches two listener fields to ObserverCenter that redraw the rows on list
 * loads and play-status events, and unregister removes those same objects.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.widget.ToastUtils;

import app.listener.ListLoadListener;
import app.listener.PlayerListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.core.base.log.Logger;
import app.favorite.FavoriteRingList;

public class PopupRingListAdapter extends RingListAdapter {
    private Context context;
    private DDList list;
    private String logTag = "PopupRingListAdapter";
    /**
     * Bound to the thread that constructs the adapter; used to start the indicator animation after
     * getView returns.
     */
    private Handler handler = new Handler();

    public PopupRingListAdapter(Context context) {
        this.context = context;
    }
 
    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (list != null) {
            return list.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused as they are; child views are found through
        // ViewUtils.findViewCached instead of a holder class.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listitem_popup_playlist, viewGroup, false);
        }

        final RingData ring = (RingData) list.get(i);
        // A null entry returns the row with whatever content it showed before.
        if (ring == null) {
            return view;
        }

        CheckBox favCheckBox = (CheckBox)ViewUtils.findViewCached(view, R.id.fav_checkbox);
        TextView nameView = (TextView)ViewUtils.findViewCached(view, R.id.tv_song_name);
        ImageView indicator = (ImageView) ViewUtils.findViewCached(view, R.id.iv_play_indicator);
        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        if (ps != null) {
            RingCacheData currentSong = ps.getCurrentSong();
            // The current song's rid is turned into a string so it can be compared with ring.rid
            // through equals.
            if (currentSong != null && ring.rid.equals(currentSong.rid+"")	) {
                indicator.setVisibility(View.VISIBLE);
                // The indicator's background must be an AnimationDrawable; its start is posted, so
                // it runs after the row has been returned.
                final AnimationDrawable frameAnimation = (AnimationDrawable) indicator.getBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        frameAnimation.start();
                    }
                });
            } else {
                indicator.setVisibility(View.GONE);
            }
        }

        nameView.setText(ring.name);
        // Favorite state is read fresh on each bind from favorite_ring_list through the user list
        // manager.
        boolean isFav = ((FavoriteRingList)ModuleManager.getUserListManager().getListById("favorite_ring_list")).containsRid(ring.rid);
        if (isFav) {
            favCheckBox.setChecked(true);
        } else {
            favCheckBox.setChecked(false);
        }

        // An OnClickListener rather than a check-change listener, so the setChecked calls above,
        // made for every recycled row, never add or remove favorites. A new listener is set on
        // each bind so it refers to this row's ring and position.
        favCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox)v).isChecked()) {
                    Logger.d(logTag, "check box checked, add favorite, pos:" +i+", name:" + ring.name);
                    ModuleManager.getUserListManager().addRingToList(ring, "favorite_ring_list");
                    ToastUtils.showToast("已添加到个人收藏");
                } else {
                    Logger.d(logTag, "check box unchecked, del favorite, pos:"+i+", name:" + ring.name);
                    ModuleManager.getUserListManager().removeRingFromList(ring, "favorite_ring_list");
                    ToastUtils.showToast("已从个人收藏删除");
                }
            }
        });
        return view;
    }

    @Override
    public void setLoading(boolean loading) {
        // NO OP
    }

    @Override
    public void register() {
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_LIST_DATA, listListener);
    }

    @Override
    public void unregister() {
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_LIST_DATA, listListener);
    }

    @Override
    public void setData(DDList ringList) {
        // Notifies only when a different list object is passed; passing the same object again,
        // even with changed contents, does nothing here.
        if (list != ringList) {
            list = ringList;
            notifyDataSetChanged();
        }
    }

    private ListLoadListener listListener = new ListLoadListener() {
        @Override
        public void onListLoaded(DDList ddList, int reqId) {
            // Redraws only when the loaded list has the same id as the one shown; loads of other
            // lists are ignored.
            if (list != null) {
                if (ddList.getListId().equals(list.getListId())) {
                    notifyDataSetChanged();
                }
            }
        }
    };

    private PlayerListener playStatusListener = new PlayerListener() {

        // Range changes and shown notices redraw every row; play-mode changes and hidden notices
        // do nothing.
        @Override
        public void onRangeChanged(String listId, int startPos, int count) {
            notifyDataSetChanged();
        }

        @Override
        public void onPlayModeChanged(PlayerService.PlayMode mode) {
            // no op
        }

        @Override
        public void onNoticeShown(String from, int listPos) {
            notifyDataSetChanged();
        }

        @Override
        public void onNoticeHidden(String from, int listPos) {
        }
    };
}
