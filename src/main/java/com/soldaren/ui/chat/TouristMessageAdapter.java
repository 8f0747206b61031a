/*
 * Lists tourist chat messages newest first: new messages go in at the top, and each row shows the
 * sender's avatar, name and message text. Tapping an avatar opens the login screen.
 */
package com.soldaren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.TouristMessage;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.tim.AppContext;
import com.soldaren.ui.user.UserLoginActivity;

import common.core.base.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TouristMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<TouristMessage> items;

    public TouristMessageAdapter() {
        items = new ArrayList<>();
    }

    public void prependMessage(TouristMessage message) {
        // Null and messages already present, as judged by contains, are skipped; a single insert
        // at 0 lets the RecyclerView animate just the new row.
        if (message != null && !items.contains(message)) {
            items.add(0, message);
            notifyItemInserted(0);
        }
    }

    public void prependMessages(List<TouristMessage> messages) {
        if (messages != null) {
            // The batch goes in front in its own order, with no duplicate check, and the whole
            // list is rebound.
            items.addAll(0, messages);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates every holder as a BaseViewHolder.
        BaseViewHolder vh = (BaseViewHolder) holder;
        TouristMessage msg = items.get(position);

        ImageView userHead = (ImageView) vh.getView(R.id.userHead);
        ImageLoader.loadAvatar(vh.getContext(), msg.getHeadUrl(), userHead);
        // The click listener is set on every bind, so a recycled row's avatar opens login from its
        // current context.
        vh.setText(R.id.userName, msg.getUserName()).setOnClickListener(R.id.userHead, v -> {
            Context context = vh.getContext();
            context.startActivity(new Intent(context, UserLoginActivity.class));
        });

        TextView textView = (TextView) vh.getView(R.id.message);
        AppContext.setText(textView, msg.getText(), false);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tourist_chat_message, parent, false);
        return new BaseViewHolder(itemView);
    }
}
