package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.ringdyd.R;
import com.soldaren.ui.chat.RoomStatusEvent;

/**
 * A room vote on a ring: its title, who started it, the agree and disagree counts and a bar for
 * the time gone. Agree and disagree taps go to the vote listener until the result is shown.
 */
public class ChatVoteView extends FrameLayout {

    private static final int PROGRESS_MAX = 1000;

    private final TextView titleText;
    private final TextView userText;
    private final TextView countText;
    private final TextView messageText;
    private final TextView timeText;
    private final ProgressBar progressBar;
    private final View agreeButton;
    private final View disagreeButton;
    private RoomStatusEvent currentVote;
    private VoteEventListener voteEventListener;

    public ChatVoteView(@NonNull Context context) {
        this(context, null);
    }

    public ChatVoteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatVoteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_chat_vote_view, this);
        titleText = findViewById(R.id.voteTitle);
        userText = findViewById(R.id.voteUser);
        countText = findViewById(R.id.voteCount);
        messageText = findViewById(R.id.voteMessage);
        timeText = findViewById(R.id.voteTime);
        progressBar = findViewById(R.id.voteProgress);
        progressBar.setMax(PROGRESS_MAX);
        agreeButton = findViewById(R.id.agreeButton);
        disagreeButton = findViewById(R.id.disagreeButton);
        agreeButton.setOnClickListener(v -> onVoteClicked(true));
        disagreeButton.setOnClickListener(v -> onVoteClicked(false));
        reset();
    }

    /**
     * One vote per vote: both buttons go off after a tap.
     */
    private void onVoteClicked(boolean agree) {
        if (currentVote != null && voteEventListener != null) {
            agreeButton.setEnabled(false);
            disagreeButton.setEnabled(false);
            voteEventListener.onVote(currentVote, agree);
        }
    }

    public void setVoteEventListener(VoteEventListener listener) {
        this.voteEventListener = listener;
    }

    /**
     * Hidden and empty, as before any vote.
     */
    public void reset() {
        currentVote = null;
        titleText.setText(null);
        userText.setText(null);
        countText.setText(null);
        messageText.setText(null);
        timeText.setText(null);
        progressBar.setProgress(0);
        setVisibility(GONE);
    }

    public void showVote(RoomStatusEvent vote) {
        currentVote = vote;
        titleText.setText(vote.getTitle());
        userText.setText(vote.getUrl());
        showCounts(vote);
        messageText.setText(null);
        progressBar.setProgress(0);
        agreeButton.setVisibility(VISIBLE);
        disagreeButton.setVisibility(VISIBLE);
        agreeButton.setEnabled(true);
        disagreeButton.setEnabled(true);
        setVisibility(VISIBLE);
    }

    /**
     * The final counts; voting is closed.
     */
    public void showVoteResult(RoomStatusEvent vote) {
        currentVote = null;
        titleText.setText(vote.getTitle());
        showCounts(vote);
        timeText.setText(null);
        agreeButton.setVisibility(GONE);
        disagreeButton.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * New counts of a vote, shown while that vote is the one shown.
     */
    public void updateCounts(RoomStatusEvent vote) {
        if (vote == currentVote) {
            showCounts(vote);
        }
    }

    private void showCounts(RoomStatusEvent vote) {
        countText.setText("赞成 " + vote.getOnlineCount() + "  反对 " + vote.getRingCount());
    }

    /**
     * @param remainingMs time left, e.g. 5400 shows "6秒"
     * @param progress    share of the time gone, 0 to 1
     */
    public void updateProgress(long remainingMs, float progress) {
        progressBar.setProgress((int) (progress * PROGRESS_MAX));
        timeText.setText((remainingMs + 999) / 1000 + "秒");
    }

    public void setVoteMessage(String message) {
        messageText.setText(message);
    }

    public void dismissVote() {
        reset();
    }

    public interface VoteEventListener {
        void onVote(RoomStatusEvent vote, boolean agree);
    }
}
