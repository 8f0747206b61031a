/*
 * Shows the replies of a CommentList, one row per comment, optionally followed by a single
 * load-more footer. The item count includes the footer only while a LoadMoreView is set, and
 * binding the footer position calls loadMore, so scrolling it into view requests more. Each
 * comment row shows avatar, name, time, author badge, upvote state and the quoted target text. Row
 * taps, long presses and taps on the vote area are forwarded to the CommentActionListener. The
 * upvote state is read from a preference string on every bind.
 */
package com.soldaren.ui.comment;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.concern.CommentList;
import app.module.ModuleManager;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.CommentData;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.utils.TextViewFixTouchConsume;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.LoadMoreView;

import common.core.base.adapter.BaseViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class CommentReplyAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * List passed in by the caller. The shown code only reads it, so the caller must notify the
     * adapter after changing it.
     */
    private final CommentList comments;
    /**
     * View type of the footer; ordinary rows keep the default type 0 from super.getItemViewType.
     */
    private final int footerViewType = 1;
    /**
     * Read once in the constructor, so a later login or logout does not change which rows count as
     * the user's own.
     */
    private final String currentUid;
    private CommentActionListener actionListener;
    private LoadMoreView loadMoreView;

    public CommentReplyAdapter(@NonNull CommentList comments) {
        this.comments = comments;
        this.currentUid = ModuleManager.getUserInfoManager().getUid();
    }

    private String formatTime(CommentData commentData) {
        String dateStr;
        try {
            // createtime is parsed as yyyy-MM-dd HH:mm:ss and reformatted by
            // CommonUtils.formatChineseDate. If parsing fails, the raw string is shown unchanged.
            // A new formatter is built on each call.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateStr = CommonUtils.formatChineseDate(sdf.parse(commentData.createtime));
        } catch (ParseException e) {
            e.printStackTrace();
            dateStr = commentData.createtime;
        }
        return dateStr;
    }

    /**
     * The cid is searched for as a whole "|"-separated entry of one stored preference string.
     */
    private boolean isUpvoted(CommentData commentData) {
        String cacheVoteCidList = PrefsUtils.getStringPrefOrDefault(RingDDApp.getAppContext(), "upvote_comment_list", "");
        // Wrapping both in separators makes partial ids miss: stored "12|345" becomes "|12|345|",
        // which contains "|345|" but not "|34|".
        return ("|" + cacheVoteCidList + "|").contains("|" + commentData.cid + "|");
    }

    private void onVoteClick(CommentData commentData, int position, View v) {
        if (this.actionListener != null) {
            this.actionListener.onVoteClick(commentData, position);
        }
    }

    private void onItemClick(CommentData commentData, View v) {
        if (this.actionListener != null) {
            this.actionListener.onItemClick(commentData);
        }
    }

    private boolean onItemLongClick(CommentData commentData, View v) {
        if (this.actionListener != null) {
            // Returns the listener's answer so it can consume the long press; with no listener it
            // returns false and the press is not consumed.
            return this.actionListener.onItemLongClick(commentData);
        }

        return false;
    }

    private void bindReplyText(@NonNull BaseViewHolder viewHolder, CommentData commentData, boolean isMine) {
        TextView commentText = (TextView) viewHolder.getView(R.id.commentText);
        TextView tcommentText = (TextView) viewHolder.getView(R.id.tcommentText);
        // Colors are reset on every bind because the views are recycled between rows.
        commentText.setTextColor(ContextCompat.getColor(viewHolder.getContext(), R.color.text_black));
        tcommentText.setTextColor(ContextCompat.getColor(viewHolder.getContext(), R.color.text_gray_darker));

        // A reply with no target comment, or one whose target is the list's own target, shows only
        // its text. Any other reply also shows the quoted "@name:text" line and the divider.
        if (StringUtils.isEmpty(commentData.tcid) ||
                (this.comments.getTargetId() != null && this.comments.getTargetId().equals(commentData.tcid))) {
            commentText.setText(commentData.comment);
            tcommentText.setVisibility(View.GONE);
            viewHolder.setVisible(R.id.replyDivision, View.GONE);
        } else {
            // The link movement method lets the ClickableSpan below receive taps; focus is turned
            // off on both text views.
            commentText.setMovementMethod(TextViewFixTouchConsume.LinkMovementProvider.getInstance());
            commentText.setFocusable(false);
            tcommentText.setMovementMethod(TextViewFixTouchConsume.LinkMovementProvider.getInstance());
            tcommentText.setFocusable(false);

            // 点击昵称跳转到用户主页
            SpannableString ss = new SpannableString("@" + commentData.tname + ":" + commentData.tcomment);
            final int blue = viewHolder.getContext().getResources().getColor(R.color.text_blue);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    // 禁止下划线
                    ds.setColor(blue);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    UserMainPageV2Activity.launchRing(viewHolder.getContext(), commentData.tuid);
                }
            };
            // The span covers only "@" plus the target name, e.g. tname "ab" gives span 0..3, so
            // tapping the quoted text itself does not open the profile.
            ss.setSpan(clickableSpan, 0, ("@" + commentData.tname).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tcommentText.setText(ss);
            tcommentText.setVisibility(View.VISIBLE);
            commentText.setText(commentData.comment);
            viewHolder.setVisible(R.id.replyDivision, View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one position for the footer only when a LoadMoreView is set, e.g. 10 comments with
        // a footer give 11 items, with the footer at index 10.
        return comments.size() + (this.loadMoreView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position comments.size() is the footer; it is only reachable when the count includes it.
        if (position == comments.size()) {
            return footerViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int adapterPosition) {
        // Rows and footer share one holder class, so the position decides which branch runs. A
        // null comment leaves the recycled row unchanged.
        if (adapterPosition >= 0 && adapterPosition < this.comments.size()) {
            final CommentData commentData = (CommentData) this.comments.get(adapterPosition);
            if (commentData != null) {
                ImageView userHeaderView = (ImageView) viewHolder.getView(R.id.userHead);
                if (StringUtils.isEmpty(commentData.head_url)) {
                    userHeaderView.setImageResource(R.drawable.icon_fans_def_head);
                } else {
                    ImageLoader.loadAvatar(viewHolder.getContext(), commentData.head_url, userHeaderView);
                }

                // A row is the user's own only when the uid read at construction is non-empty and
                // equals the comment's uid; own rows get a different background.
                boolean isMine = (!StringUtils.isEmpty(this.currentUid) && this.currentUid.equals(commentData.uid));
                bindReplyText(viewHolder, commentData, isMine);
                boolean isVoted = isUpvoted(commentData);
                // The author badge shows when comments.getExtra() equals the comment's uid. The
                // vote label shows the count only when it is above zero. The vote click passes
                // adapterPosition as it was at this bind.
                viewHolder.setBackgroundRes(R.id.commentContainer, isMine ? R.drawable.shape_reply_comment_item_bkg_mine :
                        R.drawable.shape_reply_comment_item_bkg_normal)
                        .setText(R.id.userName, commentData.name)
                        .setBackgroundRes(R.id.replyDivision, R.color.reply_comment_divider_gray)
                        .setText(R.id.commentTime, formatTime(commentData))
                        .setVisible(R.id.signLouzhu, this.comments.getExtra() == null || !this.comments.getExtra().equals(commentData.uid) ?
                                View.GONE : View.VISIBLE)
                        .setText(R.id.voteNum, commentData.upvote > 0 ? String.valueOf(commentData.upvote) : "赞")
                        .setImageResource(R.id.voteSign, isVoted ? R.drawable.icon_upvote_pressed : R.drawable.icon_upvote_normal)
                        .setTextColor(R.id.voteNum, isVoted ?
                                ContextCompat.getColor(viewHolder.getContext(), R.color.text_green) : Color.parseColor("#adb2bb"))
                        .setOnClickListener(R.id.userHead, v -> UserMainPageV2Activity.launchRing(viewHolder.getContext(), commentData.uid))
                        .setOnClickListener(R.id.voteContainer, v ->
                                CommentReplyAdapter.this.onVoteClick(commentData, adapterPosition, v))
                        .setOnItemClickListener(v -> CommentReplyAdapter.this.onItemClick(commentData, v))
                        .setOnItemLongClickListener(v -> CommentReplyAdapter.this.onItemLongClick(commentData, v));
            }
        } else if (adapterPosition == this.comments.size()) {
            // Binding the footer requests more data, and it fires each time the footer is bound,
            // e.g. each time it scrolls back into view.
            this.loadMoreView.loadMore();
        }
    }

    @Override
    public @NonNull
    BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == this.footerViewType) {
            // The footer reuses the single view held by the LoadMoreView, given full width and
            // wrapped height.
            View loadMoreV = this.loadMoreView.getView();
            loadMoreV.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(loadMoreV);
        }
        return new BaseViewHolder(viewGroup.getContext(), R.layout.item_comment_reply, viewGroup);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /**
     * Vote clicks report the comment and its bind-time position; the long-click method returns
     * whether it consumed the event.
     */
    public interface CommentActionListener {
        void onItemClick(CommentData commentData);

        boolean onItemLongClick(CommentData commentData);

        void onVoteClick(CommentData commentData, int position);
    }
}
