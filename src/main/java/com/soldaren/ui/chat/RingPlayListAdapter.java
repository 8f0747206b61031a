/*
 * Shows a RingList in a RecyclerView and highlights the row whose ring is playing with a selected
 * background and a running animation. The playing row is kept in playingIndex, found by matching
 * rids either against the player's current ring (refreshPlayingState, only when the player's list
 * id equals this list's) or against a ring passed to updatePlayingIndex. That ring is remembered,
 * so setPlayList can highlight it again in a newly set list. Row clicks are passed to the
 * OnRingClickListener.
 */
package com.soldaren.ui.chat;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceManager;

import common.core.base.adapter.BaseViewHolder;
import app.concern.RingList;

public class RingPlayListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * -1 marks that no row is highlighted.
     */
    private static final int NO_SELECTION = -1;
    /**
     * 4 dp in pixels, handed to the image loader with each cover.
     */
    private final int coverSize;
    int playingIndex;
    RingList list;
    RingData currentRing;
    private OnRingClickListener clickListener;

    public RingPlayListAdapter() {
        playingIndex = NO_SELECTION;
        coverSize = CommonUtils.dp2px(4.0F);
    }

    private void onItemClicked(RingData ring, View view) {
        if (clickListener != null) {
            clickListener.onRingClick(ring);
        }
    }

    /**
     * When the player's list is another list or its ring is not found, playingIndex keeps its old
     * value; the whole list is rebound either way.
     */
    public void refreshPlayingState() {
        if (list == null) {
            return;
        }

        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        if (ps != null) {
            String listId = ps.getPlayingListId();
            RingData ring = ps.getCurrentRingData();

            if (!TextUtils.isEmpty(listId) && listId.equals(list.getListId()) && ring != null) {
                for (int i = 0; i < list.size(); ++i) {
                    RingData r = list.get(i);
                    if (!TextUtils.isEmpty(r.rid) && r.rid.equals(ring.rid)) {
                        playingIndex = i;
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so binding never reaches a null list.
        return (null == list) ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        RingData ring = list.get(position);
        holder.setText(R.id.ringName, ring.name)
                .setVisibility(R.id.serNum, View.GONE)
                .setItemClickListener(view -> {
                    onItemClicked(ring, view);
                });

        String coverUrl = CommonUtils.getCoverUrl(ring);
        ImageView cover = (ImageView) holder.getView(R.id.ringCover);
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.loadUrlWithPlaceholder(holder.getContext(), coverUrl, R.drawable.ic_duo_player_default_cover_small, cover, coverSize);
        } else {
            cover.setImageResource(R.drawable.ic_duo_player_default_cover_small);
        }

        ImageView animing = (ImageView) holder.getView(R.id.curAniming);
        // The cast expects the curAniming image to hold an AnimationDrawable.
        AnimationDrawable drawable = (AnimationDrawable) animing.getDrawable();

        if (position == playingIndex) {
            holder.setVisibility(R.id.serNum, View.GONE)
                    .setBackgroundColorRes(R.id.itemLayout, R.color.play_list_item_bkg_selected_color)
                    .setVisibility(R.id.curAniming, View.VISIBLE);

            drawable.start();
        } else {
            // Stopped on other rows because a recycled holder may still run the animation from the
            // row it showed before.
            drawable.stop();

            holder.setVisibility(R.id.serNum, View.VISIBLE)
                    .setBackgroundColorRes(R.id.itemLayout, R.color.play_list_item_bkg_unselected_color)
                    .setVisibility(R.id.curAniming, View.GONE);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_fragment_play_list, parent, false);
        return new BaseViewHolder(itemView);
    }

    /**
     * Only the previous and new rows are rebound: moving from row 2 to row 5 refreshes those two,
     * and a ring not in the list sets -1 and refreshes only the old row.
     */
    public void updatePlayingIndex(RingData rd) {
        // Stored before the null check so a later setPlayList can apply it.
        currentRing = rd;
        if (list == null) {
            return;
        }

        int index = NO_SELECTION;
        for (int i = 0; i < list.size(); ++i) {
            RingData r = list.get(i);
            if (r != null && !TextUtils.isEmpty(r.rid) && rd != null && r.rid.equals(rd.rid)) {
                index = i;
                break;
            }
        }

        int oldIndex = playingIndex;
        playingIndex = index;

        if (oldIndex >= 0 && oldIndex < getItemCount()) {
            notifyItemChanged(oldIndex);
        }

        if (playingIndex >= 0 && playingIndex < getItemCount()) {
            notifyItemChanged(playingIndex);
        }
    }

    public void setClickListener(OnRingClickListener listener) {
        clickListener = listener;
    }

    public void setPlayList(RingList list) {
        this.list = list;
        // The highlight is reset, then recomputed from the remembered ring against the new list.
        playingIndex = NO_SELECTION;
        notifyDataSetChanged();
        if (currentRing != null) {
            updatePlayingIndex(currentRing);
        }
    }

    public interface OnRingClickListener {
        void onRingClick(RingData ring);
    }
}
