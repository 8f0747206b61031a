package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.tim.ChatParams;
import com.soldaren.ringtone.tim.TimChatLayout;
import com.soldaren.ui.chat.RingPlayListAdapter;
import com.soldaren.ui.player.RingPlaylistObserver;

import app.concern.RingList;

/**
 * The room chat with the owner's ring list over it. The ring list button opens and closes the
 * list; opening it asks the ring list listener to load the rings.
 */
public class ChatRingListView extends FrameLayout implements RingPlaylistObserver.RingChangeListener {

    private final TimChatLayout timChatLayout;
    private final View ringListButton;
    private final View ringListPanel;
    private final View addButton;
    private final View selectButton;
    private final RingPlayListAdapter adapter;
    private RingList currentRingList;
    private OnRingItemClickListener ringItemClickListener;
    private OnClickListener clickRingListListener;

    public ChatRingListView(@NonNull Context context) {
        this(context, null);
    }

    public ChatRingListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRingListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_chat_ring_list_view, this);
        timChatLayout = findViewById(R.id.timChatLayout);
        ringListButton = findViewById(R.id.ringListButton);
        ringListPanel = findViewById(R.id.ringListPanel);
        addButton = findViewById(R.id.addRingButton);
        selectButton = findViewById(R.id.selectRingButton);
        RecyclerView recyclerView = findViewById(R.id.ringRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RingPlayListAdapter();
        adapter.setClickListener(this::onRingItemClicked);
        recyclerView.setAdapter(adapter);
        ringListButton.setOnClickListener(this::onRingListButtonClicked);
        ringListPanel.setVisibility(GONE);
    }

    private void onRingListButtonClicked(View view) {
        if (ringListPanel.getVisibility() == VISIBLE) {
            ringListPanel.setVisibility(GONE);
        } else {
            ringListPanel.setVisibility(VISIBLE);
            if (clickRingListListener != null) {
                clickRingListListener.onClick(view);
            }
        }
    }

    private void onRingItemClicked(RingData ring) {
        if (ringItemClickListener != null) {
            ringItemClickListener.onRingItemClick(ring);
        }
    }

    public TimChatLayout getTimChatLayout() {
        return timChatLayout;
    }

    public void initChat(ChatParams params) {
        timChatLayout.setGroupInfo(params);
    }

    /**
     * Only the room owner has the ring list.
     */
    public void setRingListVisible(boolean visible) {
        ringListButton.setVisibility(visible ? VISIBLE : GONE);
        if (!visible) {
            ringListPanel.setVisibility(GONE);
        }
    }

    public void setAddButtonClickListener(OnClickListener listener) {
        addButton.setOnClickListener(listener);
    }

    public void setSelectButtonClickListener(OnClickListener listener) {
        selectButton.setOnClickListener(listener);
    }

    public void setOnRingItemClickListener(OnRingItemClickListener listener) {
        this.ringItemClickListener = listener;
    }

    public void setClickRingListListener(OnClickListener listener) {
        this.clickRingListListener = listener;
    }

    @Nullable
    public RingList getCurrentRingList() {
        return currentRingList;
    }

    public void updateRingList(RingList ringList) {
        currentRingList = ringList;
        adapter.setPlayList(ringList);
    }

    /**
     * Shows the current list again after rings were added to or removed from it.
     */
    public void refreshList() {
        adapter.setPlayList(currentRingList);
    }

    /**
     * Shows the current list again after its rings were reordered.
     */
    public void refreshOrder() {
        refreshList();
    }

    /**
     * Empties the list and leaves the chat, so the view can show another room.
     */
    public void clear() {
        currentRingList = null;
        adapter.setPlayList(null);
        ringListPanel.setVisibility(GONE);
        timChatLayout.reset();
    }

    @Override
    public void onRingChanged(RingData ring) {
        adapter.updatePlayingIndex(ring);
    }

    public interface OnRingItemClickListener {
        void onRingItemClick(RingData ring);
    }
}
