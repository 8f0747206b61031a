/*
 * Holds one video card inflated from item_player_video and keeps its cover and container views as
 * public fields; it is built only through create, which takes the context from the parent view.
 */
package com.soldaren.ui.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.ringdyd.R;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;

import common.core.base.adapter.BaseViewHolder;

class PlayerVideoViewHolder extends BaseViewHolder {
    public VideoCoverImageView coverView;
    public FrameLayout container;

    private PlayerVideoViewHolder(@NonNull Context context, int id, @NonNull ViewGroup parent) {
        super(context, id, parent);
        coverView = getView(R.id.videoCover);
        container = getView(R.id.videoContainer);
    }

    public static PlayerVideoViewHolder create(ViewGroup parent) {
        return new PlayerVideoViewHolder(parent.getContext(), R.layout.item_player_video, parent);
    }
}
