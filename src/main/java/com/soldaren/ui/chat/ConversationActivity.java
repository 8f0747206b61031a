package com.soldaren.ui.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.ringdyd.R;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's IM conversations, newest first as the IM SDK lists them; a tap opens the chat.
 */
public class ConversationActivity extends FragmentActivity {

    private static final int PAGE_SIZE = 100;

    private final List<V2TIMConversation> conversations = new ArrayList<>();
    private final ConversationAdapter adapter = new ConversationAdapter();
    private TextView emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        TitleBarLayout titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("私信", ITitleBarLayout.POSITION.MIDDLE);
        titleBar.setLeftIcon(R.drawable.tim_icon_back_dark);
        titleBar.setOnLeftClickListener(v -> finish());
        emptyView = findViewById(R.id.emptyView);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadConversations();
    }

    private void loadConversations() {
        V2TIMManager.getConversationManager().getConversationList(0, PAGE_SIZE,
                new V2TIMValueCallback<V2TIMConversationResult>() {
                    @Override
                    public void onSuccess(V2TIMConversationResult result) {
                        conversations.clear();
                        conversations.addAll(result.getConversationList());
                        adapter.notifyDataSetChanged();
                        emptyView.setText("暂无私信");
                        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        emptyView.setText(desc);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void openConversation(V2TIMConversation conversation) {
        boolean group = conversation.getType() == V2TIMConversation.V2TIM_GROUP;
        SimpleChatActivity.start(this, group ? conversation.getGroupID() : conversation.getUserID(),
                conversation.getShowName(), conversation.getType());
    }

    private class ConversationAdapter extends RecyclerView.Adapter<ConversationHolder> {
        @Override
        public int getItemCount() {
            return conversations.size();
        }

        @NonNull
        @Override
        public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false);
            return new ConversationHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ConversationHolder holder, int position) {
            V2TIMConversation conversation = conversations.get(position);
            holder.name.setText(conversation.getShowName());
            if (TextUtils.isEmpty(conversation.getFaceUrl())) {
                holder.head.setImageResource(R.drawable.default_head);
            } else {
                ImageLoader.loadAvatar(holder.itemView.getContext(), conversation.getFaceUrl(), holder.head);
            }
            int unread = conversation.getUnreadCount();
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(unread < 100 ? String.valueOf(unread) : "99+");
            holder.itemView.setOnClickListener(v -> openConversation(conversation));
        }
    }

    private static class ConversationHolder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;
        final TextView unread;

        ConversationHolder(@NonNull View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.userHead);
            name = itemView.findViewById(R.id.userName);
            unread = itemView.findViewById(R.id.msgCount);
        }
    }
}
