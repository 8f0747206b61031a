/*
 * Binds each entry of a RingList to a full-screen video card with a cover image at the item's
 * aspect ratio, the uploader avatar, a favorite button with its count, and action buttons. The
 * adapter does not act on any tap itself. Every tap goes to one of five optional listeners, and a
 * tap with no listener set does nothing. Favorite state is read from the current user's info at
 * bind time. A caller can re-notify an item with PAYLOAD_FAVORITE to refresh only the count and
 * the button instead of rebinding the whole card.
 */
package com.soldaren.ui.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;
import com.soldaren.util.widget.PraiseFrameLayout;

import app.concern.RingList;
import app.module.ModuleManager;

import common.core.base.adapter.BaseViewHolder;
import app.core.base.log.Logger;

import java.util.List;

class PlayerVideoAdapter extends RecyclerView.Adapter<PlayerVideoViewHolder> {
    private static final String TAG = "PlayerVideoAdapter";
    /**
     * Value the three-argument onBindViewHolder looks for as the first payload; when found, only
     * the favorite count and liked state are refreshed.
     */
    public static final int PAYLOAD_FAVORITE = 1;

    /**
     * Source of every position; null counts as an empty list with zero items, and it is replaced
     * only through setRingList.
     */
    private RingList ringList;

    private FavoriteListener favoriteListener;
    private RecordListener recordListener;
    private UserIconListener userIconListener;
    private CallShowListener callShowListener;
    private WallpaperListener wallpaperListener;

    @Override
    public int getItemCount() {
        return ringList == null ? 0 : ringList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerVideoViewHolder holder, int position) {
        Logger.log(TAG, "onBindViewHolder: " + holder);
        // An out-of-range position leaves the holder showing whatever it showed before.
        if (position < 0 || position >= ringList.size()) {
            return;
        }

        RingData data = ringList.get(position);
        VideoCoverImageView coverView = holder.getView(R.id.videoCover);
        ImageView userIcon = holder.getView(R.id.userIcon);

        coverView.setAspect(data.aspect);

        // An empty head URL shows the bundled default avatar instead of attempting a load.
        if (StringUtils.isEmpty(data.userHead)) {
            userIcon.setImageResource(R.drawable.user_head);
        } else {
            ImageLoader.loadAvatar(holder.getContext(), data.userHead, userIcon);
        }

        ImageLoader.loadUrlNoPlaceholder(holder.getContext(), data.getVideoCoverUrl(), coverView);

        LikeButton favBtn = holder.getView(R.id.videoFavBtn);
        // Liked state comes from the logged-in user's favorites, not from RingData, so it reflects
        // the current account.
        favBtn.setLiked(isFavorited(data.rid));
        // The listener is replaced on every bind and captures this bind's holder and data, so a
        // recycled view reports the item it shows now.
        favBtn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                if (favoriteListener != null) {
                    favoriteListener.onFavoriteChanged(true, holder, data);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                if (favoriteListener != null) {
                    favoriteListener.onFavoriteChanged(false, holder, data);
                }
            }
        });

        PraiseFrameLayout container = holder.getView(R.id.videoContainer);
        // Turns on detection of rapid repeated taps on the video area; a single tap (onClick
        // below) does nothing.
        container.setQuickClickEnable(true);
        container.setQuicklyClickListener(new PraiseFrameLayout.QuicklyClickListener() {
            @Override
            public void onClick() {
            }

            // a quick repeated tap on the video likes it, but never un-likes it
            @Override
            public void onQuicklyClick() {
                if (!favBtn.isLiked()){
                    // performClick runs the button's own click handling, so the like animation and
                    // the liked callback above fire just as for a real tap.
                    favBtn.performClick();
                }
            }
        });

        // score is shown as the favorite count; each button hands this item's data to its private
        // handler, which forwards it only if a listener is set.
        holder.setText(R.id.videoFavText, ValueUtils.formatCount(data.score))
            .setOnClick(R.id.recordButton, v -> onRecordClick(data, v))
            .setOnClick(R.id.wallpaperButton, v -> onWallpaperClick(data, v))
            .setOnClick(R.id.callshowButton, v -> onCallShowClick(data, v))
            .setOnClick(R.id.userIcon, v -> onUserIconClick(data, v));
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerVideoViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is checked, and payloads are expected to be Integers for the
        // cast; a favorite payload refreshes two views and skips the full bind.
        if (!payloads.isEmpty() && ((int) payloads.get(0)) == PAYLOAD_FAVORITE) {
            if (ringList != null && position >= 0 && position < ringList.size()) {
                RingData ringData = ringList.get(position);
                if (ringData != null) {
                    holder.setText(R.id.videoFavText, ValueUtils.formatCount(ringData.score));
                    LikeButton favBtn = holder.getView(R.id.videoFavBtn);
                    favBtn.setLiked(isFavorited(ringData.rid));
                }
            }
            return;
        }
        // Any other payload goes to the superclass, which falls back to the two-argument full
        // bind.
        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public PlayerVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PlayerVideoViewHolder.create(parent);
    }

    public void setFavoriteListener(FavoriteListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setUserIconListener(UserIconListener userIconListener) {
        this.userIconListener = userIconListener;
    }

    public void setCallShowListener(CallShowListener callShowListener) {
        this.callShowListener = callShowListener;
    }

    public void setWallpaperListener(WallpaperListener wallpaperListener) {
        this.wallpaperListener = wallpaperListener;
    }

    public void setRingList(@Nullable RingList newList) {
        // Passing the same list instance again is a no-op, so in-place edits to it are not redrawn
        // here; a different instance or null replaces the list and redraws every item.
        if (this.ringList != null && this.ringList == newList) {
            return;
        }
        this.ringList = newList;
        notifyDataSetChanged();
    }

    /**
     * Queries the user info module on every call; the adapter keeps no copy of favorite state.
     */
    private boolean isFavorited(String rid) {
        return ModuleManager.getUserInfoManager().getUserInfo().isVideoFavorited(rid);
    }

    private void onRecordClick(RingData data, View v) {
        if (recordListener != null) {
            recordListener.onRecordClick(data);
        }
    }

    private void onWallpaperClick(RingData data, View v) {
        if (wallpaperListener != null) {
            wallpaperListener.onWallpaperClick(data);
        }
    }

    private void onCallShowClick(RingData data, View v) {
        if (callShowListener != null) {
            callShowListener.onCallShowClick(data);
        }
    }

    private void onUserIconClick(RingData data, View v) {
        if (userIconListener != null) {
            userIconListener.onUserIconClick(data);
        }
    }

    public interface FavoriteListener {
        /**
         * favorite is the new state after the tap, and holder is the card the tap came from.
         */
        void onFavoriteChanged(boolean favorite, BaseViewHolder holder, @NonNull RingData data);
    }

    public interface RecordListener {
        void onRecordClick(@NonNull RingData data);
    }

    public interface WallpaperListener {
        void onWallpaperClick(@NonNull RingData data);
    }

    public interface CallShowListener {
        void onCallShowClick(@NonNull RingData data);
    }

    public interface UserIconListener {
        void onUserIconClick(@NonNull RingData data);
    }
}
