/*
 * Displays a list of chat room sheets, one RingChatView per item, and turns taps inside each item
 * into callbacks on listeners the host registers through the setters. Items are appended with
 * addSheet or addSheets. onBindViewHolder first binds the sheet to the holder, then wires the
 * item's buttons and its embedded TimChatLayout either to this adapter's private click handlers or
 * directly to the stored listeners. The private handlers check ownership, adapter position, chat
 * readiness or vote state before calling out, and read their listener at click time, so a null
 * listener makes the tap a no-op. Listeners handed straight to the chat view are captured when the
 * item is bound.
 */
package com.soldaren.ui.chat.v2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.module.ModuleManager;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.tim.TimChatLayout;
import com.soldaren.ringtone.tim.MessageTypeHelper;
import com.soldaren.util.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class RingChatAdapter extends RecyclerView.Adapter<RingChatViewHolder> {
    /**
     * Backing list in display order: adapter position i shows sheets.get(i). It only changes
     * through the two add methods, which only append.
     */
    private final List<MideRexInfo> sheets = new ArrayList<>();
    private BackClickListener backListener;
    private MoreClickListener moreListener;
    private FollowClickListener followListener;
    private EditClickListener editListener;
    private InvitationClickListener invitationListener;
    private OrderClickListener orderListener;
    private UserHeadClickListener userHeadListener;
    private TimChatLayout.ReplyUserListener replyUserListener;
    private TimChatLayout.EmojiClickListener emojiClickListener;
    private TimChatLayout.InputClickListener inputClickListener;
    private RingChatView.ContentVisibilityListener contentVisibleListener;
    private ChatVoteView.VoteEventListener voteListener;

    /**
     * True only when a user is logged in with a non-null uid equal to the sheet's author id; a
     * null sheet or no user gives false. It routes the item buttons: follow acts only on other
     * people's sheets, edit only on one's own.
     */
    private boolean isOwner(MideRexInfo sheetInfo) {
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        return info != null && info.isLogin() && info.getUid() != null && sheetInfo != null && info.getUid().equals(sheetInfo.getAuthorId());
    }

    public void setEmojiClickListener(TimChatLayout.EmojiClickListener emojiClickListener) {
        this.emojiClickListener = emojiClickListener;
    }

    public void setFollowListener(FollowClickListener followListener) {
        this.followListener = followListener;
    }

    public void setInputClickListener(TimChatLayout.InputClickListener inputClickListener) {
        this.inputClickListener = inputClickListener;
    }

    public void setInvitationListener(InvitationClickListener invitationListener) {
        this.invitationListener = invitationListener;
    }

    public void setMoreListener(MoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    public void setReplyUserListener(TimChatLayout.ReplyUserListener replyUserListener) {
        this.replyUserListener = replyUserListener;
    }

    public void setOrderListener(OrderClickListener orderListener) {
        this.orderListener = orderListener;
    }

    public void setUserHeadListener(UserHeadClickListener userHeadListener) {
        this.userHeadListener = userHeadListener;
    }

    public void setVoteListener(ChatVoteView.VoteEventListener voteListener) {
        this.voteListener = voteListener;
    }

    /**
     * Null is ignored. A single append refreshes the whole list with notifyDataSetChanged rather
     * than an item insert.
     */
    public void addSheet(MideRexInfo mideRexInfo) {
        if (mideRexInfo != null) {
            this.sheets.add(mideRexInfo);
            notifyDataSetChanged();
        }
    }

    public void addSheets(List<MideRexInfo> sheetInfos) {
        if (sheetInfos != null && !sheetInfos.isEmpty()) {
            // The old size is the index of the first new item, e.g. 5 existing sheets plus 3 new
            // ones notify range start 5, count 3.
            int start = this.sheets.size();
            this.sheets.addAll(sheetInfos);
            notifyItemRangeInserted(start, sheetInfos.size());
        }
    }

    @Override
    public int getItemCount() {
        return this.sheets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RingChatViewHolder viewHolder, int position) {
        // The holder is bound before listeners are attached. Most lambdas below capture this
        // sheetInfo, but follow and edit look the sheet up again by adapter position when clicked.
        MideRexInfo sheetInfo = sheets.get(position);
        viewHolder.bind(sheetInfo);

        RingChatView ringChatView = viewHolder.getChatView();
        // Back and more ignore which item was tapped; their callbacks take no arguments.
        ringChatView.getBackButton().setOnClickListener(view -> onBackClick(view));
        ringChatView.getMoreButton().setOnClickListener(view -> onMoreClick(view));
        ringChatView.getFollowButton().setOnClickListener(view -> onFollowClick(viewHolder, view));
        ringChatView.getEditButton().setOnClickListener(view -> onEditClick(viewHolder, view));
        // These listeners are passed on as currently stored, so a setter called after binding
        // reaches on-screen items only once they are rebound.
        ringChatView.getChatRingListView().getTimChatLayout().setOnReplyUserListener(this.replyUserListener);
        ringChatView.getChatRingListView().getTimChatLayout().setEmojiClickListener(emojiClickListener);
        ringChatView.getChatRingListView().getTimChatLayout().setInputClickListener(inputClickListener);
        ringChatView.setContentVisibleChangeListener(contentVisibleListener);
        // The chat layout's head-tap callback is wrapped so that this item's sheet is added as the
        // first argument.
        ringChatView.getChatRingListView().getTimChatLayout().setUserHeadClickListener((userName, userHead, userId, tUserId) -> onUserHeadClick(sheetInfo, userName, userHead, userId, tUserId));
        ringChatView.getUserHead().setOnClickListener(view -> onAvatarClick(sheetInfo, view));
        ringChatView.getVoteView().setVoteEventListener(this.voteListener);
        ringChatView.getChatRingListView().getTimChatLayout().getInvitationButton().setOnClickListener(view -> onInvitationClick(sheetInfo, view));
        ringChatView.getChatRingListView().getTimChatLayout().getOrdeButton().setOnClickListener(view -> onOrderClick(ringChatView, sheetInfo, view));
    }

    @Override
    public @NonNull
    RingChatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return RingChatViewHolder.create(viewGroup);
    }

    private void onBackClick(View v) {
        if (this.backListener != null) {
            this.backListener.onBackClick();
        }
    }

    private void onMoreClick(View v) {
        if (this.moreListener != null) {
            this.moreListener.onMoreClick();
        }
    }

    private void onFollowClick(RingChatViewHolder viewHolder, View v) {
        if (this.followListener != null) {
            // getAdapterPosition returns a negative NO_POSITION when the holder is not tied to a
            // current item, e.g. during removal. The range check then drops the click instead of
            // indexing the list.
            int position = viewHolder.getAdapterPosition();
            if (position >= 0 && position < this.sheets.size()) {
                MideRexInfo sheetInfo = this.sheets.get(position);
                // The follow callback fires only for sheets the current user does not own; on
                // one's own sheet the tap does nothing.
                if (!isOwner(sheetInfo)) {
                    this.followListener.onFollowClick(sheetInfo);
                }
            }
        }
    }

    private void onEditClick(RingChatViewHolder viewHolder, View v) {
        if (this.editListener != null) {
            int position = viewHolder.getAdapterPosition();
            if (position >= 0 && position < this.sheets.size()) {
                MideRexInfo sheetInfo = this.sheets.get(position);
                // Mirror of follow: edit fires only when the current user owns the sheet.
                if (isOwner(sheetInfo)) {
                    this.editListener.onEditClick(sheetInfo);
                }
            }
        }
    }

    private void onUserHeadClick(MideRexInfo sheetInfo, String userName, String userHead, String userId, String tUserId) {
        // Both the user id and tUserId must be non-empty, otherwise the tap is dropped.
        if (!TextUtils.isEmpty(tUserId) && !TextUtils.isEmpty(userId) && userHeadListener != null) {
            this.userHeadListener.onUserHeadClick(sheetInfo, userName, userHead, userId, tUserId);
        }
    }

    private void onAvatarClick(MideRexInfo sheetInfo, View v) {
        // The top avatar reuses the user-head callback for the sheet's author and derives the last
        // argument from the author id through MessageTypeHelper.toImId. It is skipped when the
        // author id is empty.
        if (this.userHeadListener != null && sheetInfo != null && !TextUtils.isEmpty(sheetInfo.getAuthorId())) {
            this.userHeadListener.onUserHeadClick(sheetInfo, sheetInfo.getAuthorName(), sheetInfo.getAuthorImg(), sheetInfo.getAuthorId(),
                    MessageTypeHelper.toImId(sheetInfo.getAuthorId()));
        }
    }

    private void onInvitationClick(MideRexInfo sheetInfo, View v) {
        if (this.invitationListener != null) {
            this.invitationListener.onInvitationClick(sheetInfo);
        }
    }

    private void onOrderClick(RingChatView ringChatView, MideRexInfo sheetInfo, View v) {
        // Three gates run in order: the chat layout must report ready, then a visible vote view
        // shows a toast and stops, and only then the listener is called. With a null listener the
        // first two gates still run, so the toast can appear even though nothing would be called.
        TimChatLayout timChatLayout = ringChatView.getChatRingListView().getTimChatLayout();
        if (!timChatLayout.isChatReady()) {
            return;
        }
        ChatVoteView voteView = ringChatView.getVoteView();
        if (voteView.getVisibility() == View.VISIBLE) {
            ToastUtils.show("投票正在进行，请稍后重试");
            return;
        }
        if (orderListener != null) {
            orderListener.onOrderClick(sheetInfo);
        }
    }

    public void setBackListener(BackClickListener backListener) {
        this.backListener = backListener;
    }

    public void setContentVisibleListener(RingChatView.ContentVisibilityListener contentVisibleListener) {
        this.contentVisibleListener = contentVisibleListener;
    }

    public void setEditListener(EditClickListener editListener) {
        this.editListener = editListener;
    }

    public interface BackClickListener {
        void onBackClick();
    }

    public interface MoreClickListener {
        void onMoreClick();
    }

    public interface FollowClickListener {
        void onFollowClick(MideRexInfo sheetInfo);
    }

    public interface EditClickListener {
        void onEditClick(MideRexInfo sheetInfo);
    }

    public interface InvitationClickListener {
        void onInvitationClick(MideRexInfo sheetInfo);
    }

    public interface OrderClickListener {
        void onOrderClick(MideRexInfo sheetInfo);
    }

    /**
     * Receives the item's sheet plus the fields of the tapped head; both chat-layout heads and the
     * top avatar report through it.
     */
    public interface UserHeadClickListener {
        void onUserHeadClick(MideRexInfo sheetInfo, String userName, String userHead, String userId, String tUserId);
    }
}
