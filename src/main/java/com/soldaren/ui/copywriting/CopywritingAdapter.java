/*
 * Binds a RingList to a RecyclerView in which the ring that is playing from this list is shown
 * with an expanded layout and every other ring with a compact row. playStatusObserver follows the
 * player and moves the expanded row by refreshing the old and new rows, because getBaseViewType
 * picks the layout from isPlaying and playingPosition. Binding the expanded row stores its holder
 * and ring in currentHolder and currentRing; every button in it goes through onClick and acts on
 * that ring. Follow and unfollow requests put the uid in followingUids so rebinding during a
 * request keeps the button in its busy state. registerObserver and unregisterObserver must be
 * called in pairs by the owner.
 */
package com.soldaren.ui.copywriting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.duonewslib.image.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.fun.c.StatisticsRecorder;
import com.soldaren.ui.mine.BaseListAdapter;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.sheet.MideRexSelectDialog;
import com.soldaren.ui.sheet.SheetTagsManager;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ConfirmDialogBuilder;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PlayerServiceManager;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.ShareHelper;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.TagRingLauncher;
import com.soldaren.util.UserActionLog;
import com.soldaren.util.widget.AnimFollowButton;
import com.soldaren.util.widget.RingStateView;
import com.soldaren.util.widget.ToastUtils;

import common.core.base.adapter.BaseViewHolder;
import app.core.base.log.Logger;
import app.listener.PlayerListener;
import app.module.ModuleManager;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.concern.RingList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CopywritingAdapter extends BaseListAdapter implements View.OnClickListener, RingStateView.OnErrorClickListener {
    private static final String TAG = "CopywritingAdapter";

    /**
     * Set only when the expanded row is bound and null until then, so every action checks
     * currentRing before using it.
     */
    private BaseViewHolder currentHolder;
    private RingData currentRing;

    /**
     * View type for the playing row; createItemViewHolder inflates the expanded layout for it and
     * the normal layout for everything else.
     */
    private final int EXPANDED_VIEW_TYPE = 2;

    /**
     * A single state view shared by all expanded rows; it is moved into whichever expanded holder
     * is bound, and its error clicks come back to onErrorClick.
     */
    private final RingStateView stateView;

    /**
     * True only while the player is playing this adapter's list; while false, no row gets the
     * expanded view type.
     */
    private boolean isPlaying;
    // listid列表中的位置
    private int playingPosition = -1;

    /**
     * Uids with a follow or unfollow request in flight; bindItem shows button state 2 for them
     * until the response removes the uid.
     */
    private final Set<String> followingUids;
    // 当前正待关注的位置,用于在关注/取消关注成功后刷新播放项
    private int pendingFollowPosition = -1;

    /**
     * Created on first use and reused afterwards, so its listener and list id are fixed at
     * creation.
     */
    private MideRexSelectDialog sheetDialog;

    public CopywritingAdapter(@NonNull Context context, @NonNull RingList dataList) {
        super(context, dataList);

        followingUids = new HashSet<>();

        // If the player is already on this list when the adapter is built, the expanded row starts
        // at the player's current index instead of waiting for the next notice.
        PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
        if (ps != null) {
            String psListId = ps.getPlayingListId();
            String myListId = dataList.getListId();
            // Comparing from myListId guards a list without an id; a null player list id simply
            // fails equals and leaves the adapter not playing.
            if (myListId != null && myListId.equals(psListId)) {
                isPlaying = true;
                playingPosition = ps.getCurrentIndex();
            }
        }

        stateView = new RingStateView(context);
        stateView.setOnErrorClickListener(this);
    }

    /**
     * Both the old and the new row must be refreshed: the old one to fall back to the compact
     * layout and the new one to expand. Example: playing moves from data index 2 to 5, so the rows
     * for 2 and 5 are refreshed after conversion to adapter positions.
     */
    private PlayerListener playStatusObserver = new PlayerListener() {
        @Override
        public void onNoticeShown(String listId, int position) {
            String myListId = getDataList().getListId();
            if (myListId == null || !myListId.equals(listId)) {
                // 如果当前播放的listid与拥有的列表不同，将所有片段置为播放停止状态，刷新一遍播放状态
                isPlaying = false;
                int oldPosition = playingPosition;
                playingPosition = -1;
                oldPosition = toAdapterPosition(oldPosition);
                // The range check skips -1, which means nothing was expanded, and positions beyond
                // the current item count.
                if (oldPosition >= 0 && oldPosition < getItemCount()) {
                    notifyItemChanged(oldPosition);
                }
                return;
            }
            isPlaying = true;
            int oldPosition = playingPosition;
            playingPosition = position;
            Logger.log(TAG, "onSetPlay : data old position - " + oldPosition);
            oldPosition = toAdapterPosition(oldPosition);
            Logger.log(TAG, "onSetPlay : adapter old position - " + oldPosition);
            if (oldPosition >= 0 && oldPosition < getItemCount()) {
                notifyItemChanged(oldPosition);
            }

            Logger.log(TAG, "onSetPlay : data new position - " + position);
            position = toAdapterPosition(position);
            Logger.log(TAG, "onSetPlay : adapter new position - " + position);
            if (position >= 0 && position < getItemCount()) {
                notifyItemChanged(position);
            }
        }

        @Override
        public void onRangeChanged(String listId, int rangeStart, int length) {

        }

        @Override
        public void onNoticeHidden(String listId, int position) {
            // Notices for other lists are ignored so one adapter's hide event cannot collapse
            // another list's row.
            String myListId = getDataList().getListId();
            if (myListId == null || !myListId.equals(listId)) {
                return;
            }
            Logger.log(TAG, "onCanclePlay, listId:" + listId);
            // With isPlaying false, getBaseViewType matches no row, so the rebinds below turn both
            // rows back into compact rows.
            isPlaying = false;
            int oldPosition = playingPosition;
            playingPosition = position;
            oldPosition = toAdapterPosition(oldPosition);
            if (oldPosition >= 0 && oldPosition < getItemCount()) {
                notifyItemChanged(oldPosition);
            }

            position = toAdapterPosition(position);
            if (position >= 0 && position < getItemCount()) {
                notifyItemChanged(position);
            }
        }

        @Override
        public void onPlayModeChanged(PlayerService.PlayMode mode) {
        }
    };

    @Override
    protected int getBaseViewType(int position) {
        // position here is an adapter position, so the stored data index is converted before
        // comparing.
        if (isPlaying && toAdapterPosition(playingPosition) == position) {
            return EXPANDED_VIEW_TYPE;
        }
        return super.getBaseViewType(position);
    }

    @Override
    public void onClick(View v) {
        // Every id handled here belongs to the expanded row, which is why each action works on
        // currentRing rather than on the clicked view's row.
        switch (v.getId()) {
            case R.id.shareButton:
                share();
                break;

            case R.id.setButton:
                setAsRingtone();
                break;

            case R.id.ringTitle:
            case R.id.commentCount:
                openComment();
                break;

            case R.id.tag1:
            case R.id.tag2:
            case R.id.tag3:
                openTagRing(v.getId());
                break;

            case R.id.favButton:
                showAddToSheetDialog();
                break;

            case R.id.animFollowButton:
                AnimFollowButton followButton = (AnimFollowButton) v;
                // State 0 means already following and state 1 means not following, matching how
                // bindItem sets the button; state 2, the busy state, falls through and does
                // nothing.
                int followState = followButton.getFollowState();
                if (followState == 0) {
                    // 已关注，点击后取消关注
                    confirmUnfollow();
                } else if (followState == 1) {
                    // 未关注，点击后关注
                    followUser();
                }
                break;
        }
    }

    /**
     * The ring's ids, name, sheet ids and play URL go into intent extras, while the whole list is
     * kept on the app instance under "current_list" rather than in the intent. The click is logged
     * with action code 15.
     */
    private void openComment() {
        if (currentRing == null) {
            return;
        }

        Intent intent = new Intent(RingDDApp.getAppContext(), CommentActivity.class);
        intent.putExtra("tuid", currentRing.uid);
        intent.putExtra("name", currentRing.name);
        intent.putExtra("rid", currentRing.rid);
        intent.putExtra("sheetIds", currentRing.sheetIds);
        intent.putExtra("ringurl", currentRing.getPlayHighAACUrl());
        RingDDApp.getInstance().putExtra("current_list", getDataList());

        getContext().startActivity(intent);

        String actionLog = "&from=" + getDataList().getListId() + "&listType=" + getDataList().getListType() + "&tuid=" + currentRing.uid;
        UserActionLog.logSetRing(currentRing.rid, 15, actionLog);
    }

    private void bindTags(@NonNull BaseViewHolder holder, @NonNull final RingData ring) {
        // The group is shown only when the tag manager has loaded and the ring has at least one
        // tag; otherwise there is nothing to look up names with.
        View group = holder.getView(R.id.tagGroup);
        List<Long> tags = ring.getTags();
        if (SheetTagsManager.getInstance().isLoaded() && tags != null && !tags.isEmpty()) {
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
            return;
        }

        TextView[] tagViews = {
                (TextView) holder.getView(R.id.tag1),
                (TextView) holder.getView(R.id.tag2),
                (TextView) holder.getView(R.id.tag3)
        };

        // Holders are reused, so every tag view is first reset to hidden, and only those filled
        // below are shown again.
        for (TextView tagView : tagViews) {
            tagView.setVisibility(View.GONE);
            tagView.setOnClickListener(this);
        }

        // At most the first three tag ids are shown, and an id the manager cannot find leaves its
        // view hidden. Example: tags [a, b] where b is unknown shows only tag1.
        for (int i = 0; i < tags.size() && i < 3; i++) {
            SheetTag tag = SheetTagsManager.getInstance().findTagById(tags.get(i));
            if (tag == null) {
                continue;
            }
            tagViews[i].setVisibility(View.VISIBLE);
            tagViews[i].setText(tag.getName());
        }
    }

    private void openTagRing(int viewId) {
        if (currentRing == null) {
            return;
        }

        List<Long> tags = currentRing.getTags();
        if (tags == null || tags.isEmpty()) {
            return;
        }

        long id;
        // Each view maps to the tag at the same index; tag2 and tag3 need the list to be long
        // enough, so a click on a view with no matching tag does nothing.
        if (viewId == R.id.tag1) {
            id = tags.get(0);
        } else if (viewId == R.id.tag2 && tags.size() > 1) {
            id = tags.get(1);
        } else if (viewId == R.id.tag3 && tags.size() > 2) {
            id = tags.get(2);
        } else {
            return;
        }

        Context context = getContext();
        if (context != null) {
            TagRingLauncher.openTagRingList(context, id, currentRing.rid);
        }
    }

    private void showAddToSheetDialog() {
        if (currentRing == null) {
            return;
        }

        if (sheetDialog == null) {
            // The dialog keeps the list id read at creation; its listener takes only the first
            // ring of a non-empty selection and adds it to the favourites.
            sheetDialog = new MideRexSelectDialog(getContext(), true, getDataList().getListId())
                    .setOnSelectListener(new MideRexSelectDialog.OnSelectListener() {
                        @Override
                        public void onSelected(List<RingData> ringList) {
                            if (ringList == null || ringList.isEmpty()) {
                                return;
                            }
                            RingData ring = ringList.get(0);
                            addToFavorite(ring);
                        }
                    });
        }
        // The ring is reset on every show so the reused dialog always works on the ring expanded
        // now; the statistic is recorded when the dialog opens, whether or not anything is then
        // selected.
        sheetDialog.setRingData(currentRing).show();
        StatisticsRecorder.getInstance().addFavorite(currentRing.rid);
    }

    private void setAsRingtone() {
        if (currentRing == null) {
            return;
        }

        SystemRingtoneUtils.setRingtoneMaybeFavorite(getContext(), currentRing, getDataList().getListId(), true);
    }

    private void share() {
        if (currentRing == null) {
            return;
        }

        Context context = getContext();
        // The share board needs an Activity, so with any other context the click does nothing.
        if (context instanceof Activity) {
            ShareHelper.getInstance().showRingShareBoardFrom((Activity) context,
                    currentRing, getDataList().getListId());
        }
    }

    /**
     * A View can have only one parent, so the shared stateView is detached from its previous row
     * before bindStateView places it in the row being bound.
     */
    private void removeFromParent() {
        ViewParent parent = stateView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(stateView);
        }
    }

    private void confirmUnfollow() {
        if (currentRing == null) {
            return;
        }
        // Without a login the login screen opens and the request is not sent.
        if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
            getContext().startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
            ToastUtils.showToast("请先登录");
            return;
        }

        // Remembers which row the request belongs to so the row is only refreshed if it is still
        // the expanded one.
        pendingFollowPosition = playingPosition;
        // The uid is captured now, so the confirmation acts on this ring even if currentRing
        // changes while the dialog is open; pendingFollowPosition, however, is read only when the
        // positive button is pressed.
        final String uid = currentRing.uid;
        new ConfirmDialogBuilder(getContext())
                .setMessage("确定要取消关注该用户吗?")
                .setNegativeListener(new ConfirmDialogBuilder.NegativeListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.cancel();
                    }
                })
                .setPositiveListener(new ConfirmDialogBuilder.PositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.cancel();
                        unfollowUser(pendingFollowPosition, uid);
                    }
                }).show();
    }

    private void followUser() {
        if (currentRing == null) {
            return;
        }

        if (!ModuleManager.getUserInfoManager().isLoggedIn()) {
            getContext().startActivity(new Intent(RingDDApp.getAppContext(), UserLoginActivity.class));
            ToastUtils.showToast("请先登录");
            return;
        }

        // The busy state is shown at once on the bound holder, and adding the uid to followingUids
        // keeps it busy if the row is rebound before the response arrives.
        pendingFollowPosition = playingPosition;
        if (currentHolder != null) {
            AnimFollowButton followButton = currentHolder.getView(R.id.animFollowButton);
            // 请求进行中
            followButton.setState(2);
        }

        final String uid = currentRing.uid;
        followingUids.add(uid);
        HttpClient2.requestWithUserCallback("follow", "&tuid=" + uid, new HttpClient2.StringResultCallback() {
            @Override
            public void onFailure(String tag, String msg) {
                ToastUtils.showToast("关注失败");
                followingUids.remove(uid);
                // The row is refreshed only if the expanded row has not moved since the click,
                // which puts the button back to its earlier state after a failure.
                if (pendingFollowPosition == playingPosition) {
                    notifyItemChanged(toAdapterPosition(pendingFollowPosition));
                }
            }

            @Override
            public void onSuccess(String response) {
                // The uid is cleared before parsing so the next bind no longer forces the busy
                // state whatever the result.
                followingUids.remove(uid);
                try {
                    Gson gson = new Gson();
                    HttpJsonRes result = gson.fromJson(response, HttpJsonRes.class);
                    if (result != null && "success".equals(result.getResult())) {
                        ToastUtils.showToast("关注成功");
                        // Recording the new follow lets the next bind find the uid among the
                        // followings and show state 0.
                        ModuleManager.getUserInfoManager().addFollowing(uid);
                        if (pendingFollowPosition == playingPosition) {
                            notifyItemChanged(toAdapterPosition(pendingFollowPosition));
                        }
                    } else if (result != null) {
                        ToastUtils.showToast(result.getMsg());
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (pendingFollowPosition == playingPosition) {
                        notifyItemChanged(toAdapterPosition(pendingFollowPosition));
                    }
                }
            }
        });
        String actionLog = "&from=" + getDataList().getListId() + "&listType=" + getDataList().getListType() + "&tuid=" + uid;
        // The follow is logged with action code 19 and the followed uid as its first argument.
        UserActionLog.logSetRing(uid, 19, actionLog);
    }

    private void unfollowUser(int position, final String uid) {
        // position is the row captured when the confirmation opened; the busy state is shown only
        // if that row is still the expanded one.
        if (position == playingPosition) {
            if (currentHolder != null) {
                AnimFollowButton followButton = currentHolder.getView(R.id.animFollowButton);
                followButton.setState(2);
            }
        }
        followingUids.add(uid);

        HttpClient2.requestWithUserCallback("unfollow", "&tuid=" + uid, new HttpClient2.JsonResultCallback() {
            @Override
            public void onFailure(String tag, String msg) {
                ToastUtils.showToast("取消关注失败");
                followingUids.remove(uid);
                if (position == playingPosition) {
                    notifyItemChanged(toAdapterPosition(position));
                }
            }

            @Override
            public void onSuccess(String response) {
                // On success the uid leaves the user's followings, so the refreshed row shows
                // state 1.
                ToastUtils.showToast("取消关注成功");
                ModuleManager.getUserInfoManager().removeFollowing(uid);
                followingUids.remove(uid);
                if (position == playingPosition) {
                    notifyItemChanged(toAdapterPosition(position));
                }
            }
        });
    }

    private void addToFavorite(@NonNull final RingData ringData) {
        // The ring is added to "favorite_ring_list" only after the storage permission is granted;
        // the two messages below are shown when explaining the request and when it is denied.
        PermissionHelper.requestPermission(getContext(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                ModuleManager.getUserListManager().addRingToList(ringData, "favorite_ring_list");
                ToastUtils.showToast(R.string.add_favorite_suc, Toast.LENGTH_SHORT);
                String actionLog = "&from=" + getDataList().getListId() + "&listType=" + getDataList().getListType() + "&cucid=" + ringData.cucid + "&tuid=" + ringData.uid;
                // The favourite is logged with action code 0, including the ring's cucid and uid.
                UserActionLog.logSetRing(ringData.rid, 0, actionLog);
            }

            @Override
            public String getRationaleMessage() {
                return "收藏铃声需要[存储]权限";
            }

            @Override
            public String getDeniedMessage() {
                return "收藏失败，收藏铃声需要 [存储] 权限";
            }
        });
    }

    @Override
    protected void bindItem(@NonNull final RecyclerView.ViewHolder holder, final RingData ringData) {
        if (!(holder instanceof BaseViewHolder)) {
            return;
        }

        final BaseViewHolder viewHolder = (BaseViewHolder) holder;

        // Avatar and author name both open the author's page for this row's ring, not for
        // currentRing.
        View.OnClickListener authorOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserMainPageV2Activity.launchRing(getContext(), ringData.uid);
            }
        };

        viewHolder.setText(R.id.authorName, ringData.artist)
                .setText(R.id.ringTitle, TextUtils.isEmpty(ringData.longName) ? ringData.name : ringData.longName)
                .setText(R.id.commentCount, String.valueOf(ringData.commentNum))
                .setOnClickListener(R.id.userIcon, authorOnClickListener);

        ImageView userIcon = (ImageView) viewHolder.getView(R.id.userIcon);
        // Without an avatar URL the default head image is set explicitly, so a reused holder does
        // not keep the previous ring's avatar.
        if (TextUtils.isEmpty(ringData.userHead)) {
            userIcon.setImageResource(R.drawable.icon_fans_def_head);
        } else {
            ImageLoader.loadAvatar(getContext(), ringData.userHead, userIcon);
        }

        if (holder.getItemViewType() == EXPANDED_VIEW_TYPE) {
            // 当前播放项
            UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
            // The follow button is hidden on the user's own ring, which needs a logged-in user and
            // a non-empty uid equal to theirs.
            boolean isMyRing = !TextUtils.isEmpty(ringData.uid) && userInfo != null && userInfo.isLogin() && ringData.uid.equals(userInfo.getUid());
            // The followings string is searched with '|' added around it and around the uid, so
            // only whole entries match. Example: followings "12|34" and uid "3" give "|12|34|",
            // which does not contain "|3|".
            boolean following = userInfo != null && userInfo.isLogin() && userInfo.getFollowings() != null && ("|" + userInfo.getFollowings() + "|").contains("|" + ringData.uid + "|");
            // Binding the expanded row is what points currentHolder and currentRing at the playing
            // ring, so all later clicks act on it.
            currentHolder = viewHolder;
            currentRing = ringData;
            removeFromParent();
            viewHolder.setOnClickListener(R.id.setButton, this)
                    .setOnClickListener(R.id.favButton, this)
                    .setOnClickListener(R.id.shareButton, this)
                    .setOnClickListener(R.id.animFollowButton, this)
                    .setOnClickListener(R.id.commentCount, this)
                    .setOnClickListener(R.id.authorName, authorOnClickListener)
                    .bindStateView(R.id.playButton, stateView)
                    .setVisibility(R.id.tagSex, View.GONE)
                    .setVisibility(R.id.animFollowButton, isMyRing ? View.GONE : View.VISIBLE)
                    .setOnClickListener(R.id.ringTitle, this);
            AnimFollowButton followButton = viewHolder.getView(R.id.animFollowButton);

            // An in-flight request overrides the stored follow state so a rebind during it keeps
            // the busy state 2.
            if (followingUids.contains(ringData.uid)) {
                followButton.setState(2);
            } else {
                followButton.setState(following ? 0 : 1);
            }
            stateView.bind(ringData.rid, getDataList().getListId());

            bindTags(viewHolder, ringData);
        } else {
            // 普通列表项
            viewHolder.setText(R.id.duration, CommonUtils.formatDuration(ringData.duration))
                    .setText(R.id.playCount, CommonUtils.formatCount(ringData.playcnt))
                    .setItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
                            if (ps != null) {
                                // The data position is computed when the row is clicked, from the
                                // holder's current adapter position, so rows added or removed
                                // since binding do not shift which ring plays.
                                int position = toDataPosition(viewHolder.getAdapterPosition());
                                ps.playFromList(getDataList(), position);

                                StatisticsRecorder.getInstance().setPlayingRid(ringData.rid);
                            }
                        }
                    });
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == EXPANDED_VIEW_TYPE) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_copywriting_explanded, parent, false);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_copywriting_normal, parent, false);
        }
        return new BaseViewHolder(view, getContext());
    }

    @Override
    protected BindableViewHolder createAdViewHolder(@NonNull ViewGroup parent) {
        return null;
    }

    /**
     * Replays the expanded ring by restarting the list at playingPosition; nothing happens when
     * that index is -1 or past the end of the list.
     */
    @Override
    public void onErrorClick() {
        RingList rl = getDataList();
        int position = playingPosition;
        if (position >= 0 && position < rl.size()) {
            PlayerService ps = PlayerServiceManager.getInstance().getPlayerService();
            if (ps != null) {
                ps.playFromList(rl, position);
            }
        }
    }

    /**
     * Called from CopywritingFragment.initViews; both the play status observer and the state view
     * start receiving updates from here.
     */
    public void registerObserver() {
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        stateView.register();
    }

    /**
     * Called from CopywritingFragment.onDestroyView; it also releases the dialog's observers if
     * the dialog was ever created.
     */
    public void unregisterObserver() {
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        if (sheetDialog != null) {
            sheetDialog.releaseObservers();
        }

        stateView.unregister();
    }
}
