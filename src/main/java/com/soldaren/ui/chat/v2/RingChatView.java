/*
 * Holds the whole chat room screen. It inflates one layout, binds its child views once, and
 * exposes them through getters so callers can fill in data and listeners. It also keeps a small
 * show/hide state: in the hideable mode set by setContentCanHidden, a tap on the view toggles the
 * content container and reports the new state to ContentVisibilityListener. resetView returns the
 * screen to its defaults so it can be reused for another room.
 */
package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.like.LikeButton;
import com.soldaren.ringdyd.R;

/**
 * 聊天房的整个view
 */
public class RingChatView extends FrameLayout {

    private ImageView backButton;
    private ImageView backgroundImage;
    private ImageView userHead;
    private ImageView coverImage;
    private ImageView moreButton;
    private ImageView editButton;
    private LikeButton likeButton;
    private LikeButton topLikeButton;
    private TextView ringNameText;
    private TextView followButton;
    private FrameLayout videoContainer;
    private TextView titleText;
    private View onlineSignView;
    private View contentContainer;
    private TextView onlineNumText;
    private TextView topOnLineText;
    private View ringInfoContainer;
    private ChatRingListView chatRingListView;
    private ChatVoteView voteView;
    private TouristChatView touristChatView;

    /**
     * Optional; every notification is guarded by a null check.
     */
    private ContentVisibilityListener contentVisibilityListener;

    public interface ContentVisibilityListener{
        void onContentVisibilityChanged(boolean isVisible);
    }

    /**
     * Installed as the view's own click listener only while content is hideable;
     * setContentCanHidden(false) and resetView remove it.
     */
    private OnClickListener clickListener = v -> toggleContent(v);

    public RingChatView(@NonNull Context context) {
        this(context, null);
    }

    public RingChatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so inflation and view binding happen exactly once per
     * instance.
     */
    public RingChatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_ring_chat_view, this);
        initViews();
    }

    /**
     * Each field is looked up once from the inflated layout. Later methods use most of them
     * without null checks, so the layout has to provide these ids.
     */
    private void initViews(){
        ringInfoContainer = findViewById(R.id.ringInfoContain);
        contentContainer = findViewById(R.id.container);
        videoContainer = findViewById(R.id.videoContainer);
        voteView = findViewById(R.id.voteView);
        chatRingListView = findViewById(R.id.chatRingListView);
        touristChatView = findViewById(R.id.touristContainer);
        followButton = findViewById(R.id.focusButton);
        backButton = findViewById(R.id.backButton);
        backgroundImage = findViewById(R.id.backgroundImage);
        likeButton = findViewById(R.id.favButton);
        topLikeButton = findViewById(R.id.topFavButton);
        moreButton = findViewById(R.id.moreButton);
        userHead = findViewById(R.id.userHead);
        editButton = findViewById(R.id.editButton);
        coverImage = findViewById(R.id.coverImage);
        titleText = findViewById(R.id.title);
        onlineSignView = findViewById(R.id.onlineSign);
        ringNameText = findViewById(R.id.ringName);
        onlineNumText = findViewById(R.id.onlineNum);
        topOnLineText = findViewById(R.id.topOnLine);
    }

    /**
     * The view argument is unused. Hiding uses INVISIBLE, so the container keeps its space in the
     * layout, and the listener is told only after the change.
     */
    private void toggleContent(View view){
        if(contentContainer.getVisibility() == VISIBLE){
            contentContainer.setVisibility(INVISIBLE);
            if(this.contentVisibilityListener != null){
                contentVisibilityListener.onContentVisibilityChanged(false);
            }
        }else{
            contentContainer.setVisibility(VISIBLE);
            if(this.contentVisibilityListener != null){
                contentVisibilityListener.onContentVisibilityChanged(true);
            }
        }
    }

    /**
     * Only the chat layout is reset; all other screen state is left to resetView.
     */
    public void clearChat(){
        if(chatRingListView != null){
            chatRingListView.getTimChatLayout().reset();
        }
    }

    /**
     * INVISIBLE and GONE both count as hidden.
     */
    public boolean isContentVisible(){
        return contentContainer.getVisibility() == VISIBLE;
    }


    /**
     * The content container is forced visible here without notifying contentVisibilityListener.
     * Removing the click listener turns off tap-to-toggle until setContentCanHidden(true) installs
     * it again.
     */
    public void resetView(){
        // 重置各种状态
        coverImage.setRotation(0);
        // 恢复默认背景和名称
        backgroundImage.setImageResource(R.drawable.img_chat_room_default_bg);
        ringNameText.setText(R.string.app_name);
        // unregister 收藏监听，隐藏收藏按钮
        likeButton.setOnLikeListener(null);
        topLikeButton.setOnLikeListener(null);
        // Hidden because only hideable mode shows these two views; see setContentCanHidden.
        topLikeButton.setVisibility(GONE);
        topOnLineText.setVisibility(View.GONE);
        // 重置投票视图
        voteView.reset();
        // 移除视频视图
        videoContainer.removeAllViews();
        // 内容设置为默认show出来
        ringInfoContainer.setVisibility(VISIBLE);
        contentContainer.setVisibility(VISIBLE);
        // 取消点击事件
        setOnClickListener(null);
    }

    /**
     * The getters return the bound views themselves, so changes made by callers are undone only by
     * resetView, and only for the state it resets.
     */
    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getBackgroundImageView() {
        return backgroundImage;
    }

    public ChatRingListView getChatRingListView() {
        return chatRingListView;
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public ImageView getEditButton() {
        return editButton;
    }

    public TextView getFollowButton() {
        return followButton;
    }

    public LikeButton getLikeButton() {
        return likeButton;
    }

    public ImageView getMoreButton() {
        return moreButton;
    }

    public TextView getRingNameTextView() {
        return ringNameText;
    }

    public LikeButton getTopLikeButton() {
        return topLikeButton;
    }

    public TouristChatView getTouristChatView() {
        return touristChatView;
    }

    public ImageView getUserHead() {
        return userHead;
    }

    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    public ChatVoteView getVoteView() {
        return voteView;
    }

    /**
     * The three views switch in opposite directions: when canHidden is true the info block is GONE
     * and the top like button and online count are shown, otherwise the reverse. The flag is also
     * passed on to the chat layout. Only while canHidden does a tap toggle the content; otherwise
     * the content is shown again.
     */
    public void setContentCanHidden(boolean canHidden){
        ringInfoContainer.setVisibility(canHidden ? GONE : VISIBLE);
        topLikeButton.setVisibility(canHidden ? View.VISIBLE : View.GONE);
        topOnLineText.setVisibility(canHidden ? View.VISIBLE : View.GONE);
        setOnClickListener(canHidden ? clickListener : null);
        if (!canHidden) {
            contentContainer.setVisibility(VISIBLE);
        }
        getChatRingListView().getTimChatLayout().setBubbleStyle(canHidden);
    }

    public void setContentVisibleChangeListener(ContentVisibilityListener listener){
        this.contentVisibilityListener = listener;
    }

    /**
     * Only the label changes; the button's visibility is handled by setIsOwner.
     */
    public void setFollowState(boolean followDone){
        followButton.setText(followDone ? "已关注" : "关注");
    }

    /**
     * The edit and follow buttons are mutually exclusive: an owner sees edit, anyone else sees
     * follow.
     */
    public void setIsOwner(boolean isOwner) {
        if (isOwner) {
            editButton.setVisibility(VISIBLE);
            followButton.setVisibility(GONE);
        }else{
            editButton.setVisibility(GONE);
            followButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Both counters get the same text, so the inline count and the top count shown in hideable
     * mode stay in step.
     */
    public void setOnLineNum(int num){
        String textString = num + "人在线";
        onlineNumText.setText(textString);
        topOnLineText.setText(textString);
    }

    /**
     * Only the online marker is toggled, and GONE removes it from the layout.
     */
    public void setOnline(boolean isOnline){
        onlineSignView.setVisibility(isOnline ? VISIBLE : GONE);
    }

    public void setTitleView(String chatRoomTitle) {
        titleText.setText(chatRoomTitle);
    }
}
