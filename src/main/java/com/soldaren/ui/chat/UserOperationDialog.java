/*
 * Shows a bottom sheet with one chat-group member's profile card and the actions the viewer may
 * take on that member: follow or unfollow, private chat, report, mute for a chosen time, and admin
 * handling. Both the viewer's and the target's roles in the group decide which actions appear.
 * onCreate reads the arguments that newInstance stores. onViewCreated binds the views, creates the
 * DialogHandler and starts the group-role query, and onActivityCreated then requests the profile.
 * Network and IM callbacks never touch views themselves: they post messages to DialogHandler,
 * which was built on the main thread, and it calls the matching UI method. followPending stops a
 * second follow or unfollow request while one is still running.
 */
package com.soldaren.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.tim.AppContext;
import com.soldaren.ringtone.tim.GroupMemberInfo;
import com.soldaren.ringtone.tim.MessageTypeHelper;
import com.soldaren.ringtone.tim.ResultCallback;
import com.soldaren.ringtone.tim.ResultCallback2;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.util.LevelUtils;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.HttpClient2.StringResultCallback;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.ValueUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.ToastUtils;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below starts empty or false and is filled by three things: the arguments, the
 * profile response and the group-member query. So any UI rule that reads a role flag sees false
 * until checkAdmin's result has been applied.
 */
public class UserOperationDialog extends BottomSheetDialogFragment {
    /**
     * Serves as the log tag and also as the fragment tag that show(FragmentManager) uses.
     */
    private static final String TAG = "user_operation_dialog";

    private static final String ARG_GROUP_ID = "extra_group_id";
    private static final String ARG_USER_NAME = "extra_user_name";
    private static final String ARG_FACE_URL = "extra_face_url";
    private static final String ARG_USER_ID = "extra_user_id";
    private static final String ARG_TIM_ID = "extra_tim_id";

    private String groupId;
    private String userName;
    private String faceUrl;
    private String userId;
    private Handler handler;
    /**
     * Read once in onCreate from the logged-in UserInfo; a null UserInfo counts as not a super
     * user.
     */
    private boolean isSuperUser;
    /**
     * Starts from the local followings string in onViewCreated and is later changed only by a
     * successful follow or unfollow result.
     */
    private boolean isFollowed;
    /**
     * Stays null until a profile response parses; updateFollowButton needs it to show the
     * mutual-follow state.
     */
    private UserData userData;
    /**
     * Set before a follow or unfollow request is sent, and cleared by whichever result handler
     * runs next, success or not.
     */
    private boolean followPending;

    private TextView nameText;
    private ImageView userHead;
    /**
     * Mute length in seconds, 300 until the user picks a duration; onDurationSelected replaces it
     * with the chosen minutes times 60.
     */
    private int shutUpSeconds = 300;

    private AdminActionListener adminListener;
    private ShutUpListener shutUpListener;

    /**
     * These three role flags are written only by updateRoleState; selfTimId is computed in
     * checkAdmin before the query is sent.
     */
    private boolean selfIsAdmin;
    private boolean selfIsOwner;
    private boolean targetIsAdmin;
    private String timId;
    private String selfTimId;


    private TextView fansNum;
    private TextView followNum;

    private TextView ddidText;
    private ImageView userSex;
    private TextView starText;
    private View divider1, divider2;
    private TextView areaText;
    private TextView descText;
    private View verifySign;
    private ImageView levelImg;

    private RadioButton duration1, duration2, duration3, duration4;

    private View infoContainer;
    private View durationContainer;
    private View userHeadContainer;


    private View forbiddenButton;
    private View reportButton;
    private View adminDivider;

    private TextView followButton;
    private ImageView signImg;
    private View releaseAdminButton;

    private TextView adminButton;
    /**
     * Set through setHideActions and read only by the first forbiddenButton rule in
     * updateRoleState.
     */
    private boolean hideActions;

    /**
     * Static and holding only a weak reference, so a queued message does not keep a closed dialog
     * alive. Each message code maps to exactly one dialog method.
     */
    private static class DialogHandler extends Handler {

        private static final int MSG_USER_DATA = 1;
        private static final int MSG_FOLLOW = 2;
        private static final int MSG_UNFOLLOW = 3;
        private static final int MSG_SHUT_UP = 4;
        private static final int MSG_DISMISS = 5;
        private static final int MSG_ADMIN_LIST = 6;

        private final WeakReference<UserOperationDialog> dialogRef;

        private DialogHandler(UserOperationDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The fragment may already have been collected by the time a late network result is
            // delivered.
            UserOperationDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }

            if (msg.what == MSG_USER_DATA) {
                // A failed load or a null parse result arrives here as null; showUserInfo(null)
                // only clears userData.
                if (msg.obj instanceof UserData) {
                    UserData user = (UserData) msg.obj;
                    dialog.showUserInfo(user);
                } else {
                    dialog.showUserInfo(null);
                }

            } else if (msg.what == MSG_FOLLOW) {
                // obj carries the Boolean boxed by notifyResult in the follow callback, so this
                // unboxing depends on that sender always setting it.
                boolean followSuccess = (boolean) msg.obj;
                dialog.onFollowResult(followSuccess);
            } else if (msg.what == MSG_UNFOLLOW) {
                boolean unfollowSuccess = (boolean) msg.obj;
                dialog.onUnfollowResult(unfollowSuccess);
            } else if (msg.what == MSG_SHUT_UP) {
                // arg1 is 1 for success and 0 for failure; obj is optional toast text and may be
                // absent on failure.
                boolean shutUpResult = msg.arg1 == 1;
                String errorMsg = null;
                if (msg.obj instanceof String) {
                    errorMsg = (String) msg.obj;
                }
                dialog.onShutUpResult(shutUpResult, errorMsg);
            } else if (msg.what == MSG_DISMISS) {
                dialog.dismissDialog();
            } else if (msg.what == MSG_ADMIN_LIST) {
                // obj is the member list that checkAdmin's query returned.
                dialog.updateRoleState(msg.obj);
            }
        }
    }


    /**
     * Sends the target's IM id, the room and the role value 200 to the server. The outcome is only
     * toasted: the dialog is already dismissed by confirmReleaseAdmin, so nothing here goes
     * through the handler.
     */
    private void removeAdmin() {
        JSONObject body = new JSONObject();
        try {
            body.put("txid", timId)
                    .put("roomId", groupId)
                    .put("role", 200)
                    .put("method", "post")
                    .put("name", userName);
        } catch (JSONException e) {
            // A failed put is only printed, and the request still goes out with whatever keys were
            // added before it.
            e.printStackTrace();
        }
        HttpClient2.postAsyncInternal("setRoomMemberRole", "&method=post", body,
                new StringResultCallback() {
            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showToast("解除管理失败");
            }

            @Override
            public void onSuccess(String response) {
                Logger.log(TAG, "onSuccess: setRoomMemberRole " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing resCode reads as -1 and counts as failure; the server's resMsg is
                    // shown when present, otherwise a generic failure text.
                    int resCode = json.optInt("resCode", -1);
                    if (resCode == 0) {
                        ToastUtils.showToast("解除管理成功");
                    } else {
                        String resMsg = json.optString("resMsg");
                        if (!StringUtils.isEmpty(resMsg)) {
                            ToastUtils.showToast(resMsg);
                        } else {
                            ToastUtils.showToast("解除管理失败");
                        }
                    }
                } catch (JSONException e) {
                    // An unparseable response is only printed; the user sees no toast in that
                    // case.
                    e.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * Puts all five values into the arguments, where onCreate reads them back after recreation,
     * and shows the dialog at once with TAG. It returns the instance so the caller can still
     * attach listeners or call setHideActions.
     */
    public static UserOperationDialog newInstance(FragmentManager fragmentManager, String groupId,
                                                  String name, String faceUrl, String userId, String timId) {
        UserOperationDialog dialog = new UserOperationDialog();

        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_GROUP_ID, groupId);
        args.putString(ARG_USER_NAME, name);
        args.putString(ARG_FACE_URL, faceUrl);
        args.putString(ARG_TIM_ID, timId);
        dialog.setArguments(args);
        dialog.show(fragmentManager);
        return dialog;
    }

    /**
     * Switches to the mute-duration chooser. The info area goes INVISIBLE, so it keeps its space,
     * while the head area is removed entirely.
     */
    private void showDurationPanel() {
        infoContainer.setVisibility(View.INVISIBLE);
        userHeadContainer.setVisibility(View.GONE);
        durationContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the profile and action view; used after a mute is confirmed or cancelled.
     */
    private void showActionPanel() {
        infoContainer.setVisibility(View.VISIBLE);
        userHeadContainer.setVisibility(View.VISIBLE);
        durationContainer.setVisibility(View.GONE);
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    private void contactOfficial() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            CommonUtils.showQqGroupDialog(activity);
        }
    }

    /**
     * Sends the logged-in user's name and head URL, URL-encoded, with the target uid. The result
     * comes back to the dialog as MSG_UNFOLLOW, and a success also removes the uid from the
     * locally kept following list.
     */
    private void unfollowUser() {
        final String uid = userId;
        final UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
        HttpClient2.requestWithUserCallback("unfollow",
                "&tuid=" + uid
                        + "&username=" + ValueUtils.urlEncode(userInfo.getUserName())
                        + "&headurl=" + ValueUtils.urlEncode(userInfo.getHeadPic()),
                new HttpClient2.JsonResultCallback() {
                    @Override
                    public void onFailure(String code, String msg) {
                        notifyResult(false);
                        ToastUtils.showToast("取消失败");
                    }

                    // Reached only when the server's result is success; a refusal goes to
                    // onFailure.
                    @Override
                    public void onSuccess(String response) {
                        notifyResult(true);
                        ModuleManager.getUserInfoManager().removeFollowing(uid);
                    }

                    private void notifyResult(boolean result) {
                        if (handler != null) {
                            Message message = handler.obtainMessage(DialogHandler.MSG_UNFOLLOW);
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * followPending is cleared on both outcomes, so the button works again. A failure leaves the
     * follow state as it was; the callback has already shown a toast.
     */
    private void onUnfollowResult(boolean result) {
        followPending = false;
        if (result) {
            isFollowed = false;
            if (userData != null) {
                userData.followed = false;
            }
            updateFollowButton();
        }
    }

    /**
     * Picks one of three looks. Mutual follow (the profile says followed and following) gets an
     * outlined button with an icon. Followed only gets an outlined "已关注". Not followed gets a
     * filled button with white text. The mutual case reads userData, so before the profile arrives
     * only the other two can appear.
     */
    private void updateFollowButton() {
        int outlinedBkg = R.drawable.shape_radius_20_stroke_fa3a70_bkg;
        int filledBkg = R.drawable.shape_radius_20_fa3a70_bkg;
        if (userData != null && userData.followed && userData.following) {
            Context context = getContext();
            Drawable drawable = context != null
                    ? ContextCompat.getDrawable(context, R.drawable.ic_follow_eachother) : null;
            if (drawable != null) {
                // ImageSpan draws the drawable at its bounds, so without this the icon would have
                // zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append("+ 好友");
                ImageSpan imageSpan = new ImageSpan(drawable);
                // The span covers index 0 to 1 of "+ 好友", so the "+" is drawn as the icon and the
                // text stays. With no context or drawable it falls back to plain text.
                ssb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                followButton.setText(ssb);
            } else {
                followButton.setText("好友");
            }
            followButton.setBackgroundResource(outlinedBkg);
            followButton.setTextColor(Color.parseColor("#fa3a70"));
        } else {
            followButton.setText(isFollowed ? "已关注" : "关注TA");
            followButton.setBackgroundResource(isFollowed ? outlinedBkg : filledBkg);
            followButton.setTextColor(isFollowed ? Color.parseColor("#fa3a70") : Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Server-side mute, used when the viewer is a super user. The body carries the target's IM id,
     * the room, shutUpSeconds and the viewer's own uid. Success is only logged, and the result
     * never reaches the handler, so this path neither dismisses the dialog nor calls the listener.
     */
    private void shutUpUser() {
        String uid = ModuleManager.getUserInfoManager().getUid();
        JSONObject body = new JSONObject();
        try {
            body.put("txid", timId)
                    .put("roomid", groupId)
                    .put("method", "post")
                    .put("shutuptime", shutUpSeconds)
                    .put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.postAsyncInternal("chatshutup", "&method=post", body, new StringResultCallback() {
            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.showToast("禁言失败：" + msg);
            }

            @Override
            public void onSuccess(String response) {
                Logger.log(TAG, "apiForbidden onSuccess: " + response);
            }
        }, true);
    }

    /**
     * With no logged-in uid, no query is made: every role flag stays false and the role buttons
     * keep the hidden state set in onViewCreated. Otherwise it asks the IM layer about the viewer
     * and the target in one call, with both as IM ids.
     */
    private void checkAdmin() {
        final String selfUserId = ModuleManager.getUserInfoManager().getUid();
        if (StringUtils.isEmpty(selfUserId)) {
            return;
        }
        selfTimId = MessageTypeHelper.toImId(selfUserId);
        List<String> userIdArray = new ArrayList<>(2);
        userIdArray.add(selfTimId);
        userIdArray.add(timId);
        AppContext.getInstance().queryGroupMembers(groupId, userIdArray, new ResultCallback2<List<GroupMemberInfo>>() {
            @Override
            public void onSuccess(List<GroupMemberInfo> result) {
                if (handler != null) {
                    Message msg = handler.obtainMessage(DialogHandler.MSG_ADMIN_LIST);
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Failure is only logged, so every action button stays hidden.
                Logger.log(TAG, "checkUserAdmin onError: code = " + code + " , msg = " + msg);
            }
        });
    }


    /**
     * Unlike unfollow, the response body is checked here: only a result of "success" counts. Any
     * other result shows the server's message and reports false. A body Gson cannot parse reports
     * false with no toast.
     */
    private void followUser() {
        final String uid = userId;
        final UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
        HttpClient2.requestWithUserCallback("follow",
                "&tuid=" + uid
                        + "&username=" + ValueUtils.urlEncode(userInfo.getUserName())
                        + "&headurl=" + ValueUtils.urlEncode(userInfo.getHeadPic()),
                new StringResultCallback() {
                    @Override
                    public void onFailure(String code, String msg) {
                        notifyResult(false);
                        ToastUtils.showToast("关注失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            HttpJsonRes res = new Gson().fromJson(response, HttpJsonRes.class);
                            // A null res, which Gson returns for an empty body, skips the toast
                            // and falls through to report false.
                            if (res != null && "success".equals(res.getResult())) {
                                notifyResult(true);
                                ModuleManager.getUserInfoManager().addFollowing(uid);
                                return;
                            }
                            if (res != null) {
                                ToastUtils.showToast(res.getMsg());
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        notifyResult(false);
                    }

                    private void notifyResult(boolean result) {
                        if (handler != null) {
                            Message message = handler.obtainMessage(DialogHandler.MSG_FOLLOW);
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Mirrors onUnfollowResult: pending is always cleared, and state and button change only on
     * success.
     */
    private void onFollowResult(boolean followResult) {
        followPending = false;
        if (followResult) {
            isFollowed = true;
            if (userData != null) {
                userData.followed = true;
            }
            updateFollowButton();
        }
    }

    /**
     * Runs only for the IM mute path. It shows any attached text, tells the listener only on
     * success, and closes the dialog on both outcomes.
     */
    private void onShutUpResult(boolean shutUpResult, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg);
        }
        if (shutUpResult && shutUpListener != null) {
            shutUpListener.onShutUp(userName, selfIsAdmin, shutUpSeconds);
        }
        dismiss();
    }


    /**
     * Adds the superuser flag to the query when the viewer is one. Both outcomes post
     * MSG_USER_DATA, with null on failure.
     */
    private void loadUserInfo(String userId) {
        UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
        HttpClient2.requestWithUserCallback("getuserinfo",
                "&tuid=" + userId + (userInfo.isSuperUser() ? "&superuser=1" : ""),
                new StringResultCallback() {
                    @Override
                    public void onFailure(String code, String msg) {
                        Logger.log(TAG, "user 信息获取失败");
                        notifyUserData(null);
                    }

                    @Override
                    public void onSuccess(String response) {
                        notifyUserData(UserDataParser.parseUserData(response));
                    }

                    private void notifyUserData(UserData user) {
                        if (handler != null) {
                            Message msg = handler.obtainMessage(DialogHandler.MSG_USER_DATA);
                            msg.obj = user;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }


    /**
     * Compares the logged-in uid with the target's uid; with no logged-in uid the target is never
     * treated as the viewer.
     */
    private boolean isSelf() {
        String userId = ModuleManager.getUserInfoManager().getUid();
        return !TextUtils.isEmpty(userId) && userId.equals(this.userId);
    }


    /**
     * The report starts before the tip closes. This dialog is closed later by MSG_DISMISS once the
     * request finishes.
     */
    private void onReportConfirmed(DialogFragment dialog) {
        reportUser();
        dialog.dismiss();
    }

    private void onContactOfficialConfirmed(DialogFragment dialog) {
        dialog.dismiss();
        contactOfficial();
    }

    /**
     * Pending is set before the request so a quick second tap on the follow button is ignored.
     */
    private void onUnfollowConfirmed(DialogFragment dialog) {
        followPending = true;
        unfollowUser();
    }

    /**
     * Clears all four buttons by hand, then checks the one clicked. Its tag holds minutes as a
     * string, for example "10", which gives 600 seconds. A missing or non-numeric tag throws
     * NumberFormatException, which is caught, so the previous shutUpSeconds stays.
     */
    private void onDurationSelected(View view) {
        duration1.setChecked(false);
        duration2.setChecked(false);
        duration3.setChecked(false);
        duration4.setChecked(false);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
            String minutes = (String) view.getTag();
            try {
                shutUpSeconds = Integer.parseInt(minutes) * 60;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two separate paths: a super user triggers the server mute, and a group admin or owner
     * triggers the IM mute. A viewer who is both sends both, and a viewer who is neither sends
     * nothing. Only the IM path reports back through the handler.
     */
    private void onSureClicked(View view) {
        if (isSuperUser) {
            shutUpUser();
        }
        if (selfIsAdmin || selfIsOwner) {
            AppContext.getInstance().shutUpGroupMember(groupId, timId, shutUpSeconds, new ResultCallback() {
                @Override
                public void onError(int code, String msg) {
                    if (handler != null) {
                        Message message = handler.obtainMessage(DialogHandler.MSG_SHUT_UP);
                        message.arg1 = 0;
                        // Only error code 10004 gets fixed toast text; any other error closes the
                        // dialog without a message.
                        if (code == 10004) {
                            message.obj = "禁言失败:该用户已离开房间";
                        }
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onSuccess() {
                    if (handler != null) {
                        Message message = handler.obtainMessage(DialogHandler.MSG_SHUT_UP);
                        message.arg1 = 1;
                        message.obj = "禁言成功";
                        handler.sendMessage(message);
                    }
                }
            });
        }
        // Goes back to the action panel at once, without waiting for either request to finish.
        showActionPanel();
    }

    /**
     * Following starts right away. Unfollowing first asks for confirmation, so pending is set only
     * once the user confirms.
     */
    private void onFollowClicked(View view) {
        if (followPending) {
            return;
        }
        if (isFollowed) {
            SimpleTipDialogFragment.newInstance("确定要取消关注TA 吗？")
                    .setPositiveButton("确定", (DialogFragment fragment) -> {
                        onUnfollowConfirmed(fragment);
                    })
                    .show(getFragmentManager());
        } else {
            followPending = true;
            followUser();
        }
    }


    private void onReleaseAdminClicked(View view) {
        confirmReleaseAdmin();
    }

    private void onCancelClicked(View view) {
        showActionPanel();
    }

    /**
     * Only reveals the duration chooser; the mute is sent from the confirm button.
     */
    private void onForbiddenClicked(View view) {
        showDurationPanel();
    }

    private void onAdminClicked(View view) {
        notifyAdminAction();
    }

    /**
     * Offers two exits: report the member, or contact official support. It needs an attached
     * activity to host the tip.
     */
    private void onReportClicked(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SimpleTipDialogFragment.newInstance("若该用户存在‘刷屏’、‘不文明发言’、‘违法违规’等行为，您可以选择举报或联系官方紧急处理",
                    true)
                    .setPositiveButton("举报", (DialogFragment fragment) -> {
                        onReportConfirmed(fragment);
                    })
                    .setNegativeButton("联系官方", (DialogFragment fragment) -> {
                        onContactOfficialConfirmed(fragment);
                    })
                    .show(activity.getSupportFragmentManager());
        }
    }

    /**
     * Opens the chat and then closes the dialog.
     */
    private void onChatClicked(View view) {
        openChat();
        dismiss();
    }

    private void onReleaseAdminConfirmed(DialogFragment dialog) {
        removeAdmin();
    }

    /**
     * A null user only clears userData and leaves the widgets as onViewCreated set them. Bit 0 of
     * verify controls the badge: 3 shows it, 2 hides it. Horoscope and area are only switched on,
     * never hidden here, so their starting state comes from the layout.
     */
    private void showUserInfo(@Nullable UserData user) {
        userData = user;
        if (user != null) {
            updateFollowButton();
            if ((user.verify & 1) != 0) {
                verifySign.setVisibility(View.VISIBLE);
            } else {
                verifySign.setVisibility(View.GONE);
            }
            fansNum.setText(user.followerNum + "粉丝");
            followNum.setText(user.followingNum + "关注");

            ddidText.setText("多多ID: " + user.ddid);
            String sex = user.sex;
            if ("男".equals(sex)) {
                userSex.setVisibility(View.VISIBLE);
                userSex.setImageResource(R.drawable.ic_user_sex_man);
            } else if ("女".equals(sex)) {
                userSex.setVisibility(View.VISIBLE);
                userSex.setImageResource(R.drawable.ic_user_sex_woman);
            } else {
                userSex.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(user.horoscope)) {
                starText.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
                starText.setText(user.horoscope);
            }
            if (!StringUtils.isEmpty(user.area)) {
                areaText.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
                areaText.setText(user.area);
            }
            if (!StringUtils.isEmpty(user.mood)) {
                descText.setText(user.mood);
            }
            int levelResId = LevelUtils.getLevelResId(user.level);
            // LevelUtils gives 0 or less when it has no image for the level, and the icon is then
            // hidden.
            if (levelResId > 0) {
                levelImg.setVisibility(View.VISIBLE);
                levelImg.setImageResource(levelResId);
            } else {
                levelImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skipped when the fragment has no context. Entries are matched by IM id; the viewer or the
     * target may be missing from the result, and then that side's flags are left unchanged.
     */
    private void updateRoleState(Object object) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (object instanceof List) {
            GroupMemberInfo targetMember = null;
            GroupMemberInfo selfMember = null;
            List<GroupMemberInfo> members = (List) object;
            for (GroupMemberInfo info : members) {
                String memberId = info.getUserId();
                if (timId != null && timId.equals(memberId)) {
                    targetMember = info;
                }
                if (selfTimId != null && selfTimId.equals(memberId)) {
                    selfMember = info;
                }
            }
            boolean isTargetOwner = false;
            selfIsOwner = false;
            boolean isSelf = isSelf();
            // role 300 is a group admin, 400 is the group owner
            if (targetMember != null) {
                targetIsAdmin = targetMember.getRole() == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
                isTargetOwner = targetMember.getRole() == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
                // The group's nickname and avatar replace the name and face URL that came in the
                // arguments.
                nameText.setText(targetMember.getNickName());
                ImageLoader.loadAvatar(context, targetMember.getFaceUrl(), userHead);
            }

            if (selfMember != null) {
                selfIsOwner = selfMember.getRole() == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
                selfIsAdmin = selfMember.getRole() == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
            }

            // The badge shows for an admin or an owner, but its image is set only for an admin, so
            // an owner keeps the layout's default image.
            signImg.setVisibility(!targetIsAdmin && !isTargetOwner ? View.GONE : View.VISIBLE);
            adminButton.setVisibility(!(selfIsAdmin || selfIsOwner) ? View.VISIBLE : View.GONE);
            // Example: an admin viewing a plain member, with no super user flag. This rule gives
            // GONE, then the branch at 680 makes it VISIBLE, and the divider then shows as well.
            forbiddenButton.setVisibility((selfIsOwner || isSuperUser) && !isSelf && !hideActions ? View.VISIBLE : View.GONE);
            reportButton.setVisibility(!(selfIsOwner || isSelf) && !isTargetOwner ? View.VISIBLE : View.GONE);
            releaseAdminButton.setVisibility(selfIsOwner && targetIsAdmin ? View.VISIBLE : View.GONE);
            if (targetIsAdmin) {
                signImg.setImageResource(R.drawable.tim_ic_group_admin_sig);
            }
            // This admin rule replaces the result above whatever hideActions is.
            if (selfIsAdmin && !isTargetOwner && !targetIsAdmin) {
                forbiddenButton.setVisibility(!isSelf ? View.VISIBLE : View.GONE);
            }

            // Must run after every visibility rule above, because it reads their final state.
            adminDivider.setVisibility(forbiddenButton.getVisibility() == View.VISIBLE
                    || releaseAdminButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens a private chat keyed by the target's IM id, with the dialog's argument name.
     */
    private void openChat() {
        Context context = getContext();
        if (context != null) {
            SimpleChatActivity.start(context, timId,
                    userName, 1);
        }
    }

    /**
     * Closes this dialog before asking for confirmation; removeAdmin only toasts, so it still
     * works after the sheet is gone.
     */
    private void confirmReleaseAdmin() {
        dismiss();
        SimpleTipDialogFragment.newInstance("确定取消TA的管理权限吗？")
                .setPositiveButton("确定", (DialogFragment fragment) -> {
                    onReleaseAdminConfirmed(fragment);
                })
                .show(getFragmentManager());
    }

    /**
     * Sends nothing when no one is logged in. Both outcomes close the dialog through MSG_DISMISS,
     * and only success shows a toast.
     */
    private void reportUser() {
        String uid = ModuleManager.getUserInfoManager().getUid();
        if (!TextUtils.isEmpty(uid)) {
            HttpClient2.requestWithUserCallback("chatReportUser", "&txid=" + timId
                    + "&tuid=" + userId
                    + "&roomid=" + groupId
                    + "&uid=" + uid, new StringResultCallback() {
                @Override
                public void onFailure(String code, String msg) {
                    notifyDone();
                }

                @Override
                public void onSuccess(String response) {
                    ToastUtils.showToast("举报成功");
                    notifyDone();
                }

                private void notifyDone() {
                    if (handler != null) {
                        handler.sendEmptyMessage(DialogHandler.MSG_DISMISS);
                    }
                }
            });
        }
    }

    private void dismissDialog() {
        dismiss();
    }

    /**
     * The dialog closes before the listener runs. The target's IM id goes into the listener's
     * userId parameter.
     */
    private void notifyAdminAction() {
        dismiss();
        if (adminListener != null) {
            adminListener.onAdminAction(this.targetIsAdmin, this.groupId, this.timId);
        }
    }

    /**
     * Chainable; it takes effect only when the role query result is applied, so it must be set
     * before that.
     */
    public UserOperationDialog setHideActions(boolean hideActions) {
        this.hideActions = hideActions;
        return this;
    }

    public void setShutUpListener(ShutUpListener shutUpListener) {
        this.shutUpListener = shutUpListener;
    }


    /**
     * onViewCreated has already run by this point, so the profile callback finds the handler in
     * place.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadUserInfo(userId);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString(ARG_GROUP_ID);
            userName = args.getString(ARG_USER_NAME);
            faceUrl = args.getString(ARG_FACE_URL);
            userId = args.getString(ARG_USER_ID);
            timId = args.getString(ARG_TIM_ID);
        }
        UserInfo userInfo = ModuleManager.getUserInfoManager().getUserInfo();
        isSuperUser = userInfo != null && userInfo.isSuperUser();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(requireActivity(), R.style.melnodex_bottom_sheet_dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_user_operation, null);
    }


    /**
     * Removes queued messages so results already posted are not delivered to the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Binds the views, hides every role-dependent control until the role query answers, and wires
     * the click handlers. It then creates the handler and only after that starts checkAdmin, whose
     * result needs it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        releaseAdminButton = view.findViewById(R.id.releaseAdminButton);
        releaseAdminButton.setVisibility(View.GONE);

        divider1 = view.findViewById(R.id.divider1);
        divider2 = view.findViewById(R.id.divider2);
        verifySign = view.findViewById(R.id.verifySign);

        userSex = view.findViewById(R.id.userSex);
        starText = view.findViewById(R.id.star);
        areaText = view.findViewById(R.id.birthday);

        descText = view.findViewById(R.id.desc);
        ddidText = view.findViewById(R.id.ddid);
        fansNum = view.findViewById(R.id.fansNum);
        followButton = view.findViewById(R.id.followButton);
        signImg = view.findViewById(R.id.signImg);
        adminButton = view.findViewById(R.id.adminButton);
        String followUserListString = ModuleManager.getUserInfoManager().getUserInfo().getFollowings();
        // The followings string is split by "|", so both it and the uid are wrapped in bars to
        // avoid partial matches. With "12|34", the uid "3" is not found in "|12|34|", while "34"
        // is.
        isFollowed = !TextUtils.isEmpty(followUserListString)
                && !TextUtils.isEmpty(userId) && ("|" + followUserListString + "|").contains("|" + userId + "|");
        followNum = view.findViewById(R.id.followNum);
        infoContainer = view.findViewById(R.id.infoContain);
        durationContainer = view.findViewById(R.id.durationContain);
        userHeadContainer = view.findViewById(R.id.userHeadContainer);
        duration1 = view.findViewById(R.id.duration1);
        duration2 = view.findViewById(R.id.duration2);
        duration3 = view.findViewById(R.id.duration3);
        duration4 = view.findViewById(R.id.duration4);
        levelImg = view.findViewById(R.id.levelImg);
        levelImg.setVisibility(View.GONE);
        signImg.setVisibility(View.GONE);

        View.OnClickListener durationClick = (View v) -> {
            onDurationSelected(v);
        };
        duration1.setOnClickListener(durationClick);
        duration2.setOnClickListener(durationClick);
        duration3.setOnClickListener(durationClick);
        duration4.setOnClickListener(durationClick);

        forbiddenButton = view.findViewById(R.id.forbiddenButton);
        reportButton = view.findViewById(R.id.reportButton);
        isSelf();
        // 默认全部隐藏

        adminButton.setVisibility(View.GONE);
        forbiddenButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);

        adminDivider = view.findViewById(R.id.divider);
        adminDivider.setVisibility(View.GONE);

        view.findViewById(R.id.sureButton).setOnClickListener((View v) -> {
            onSureClicked(v);
        });
        view.findViewById(R.id.cancelButton).setOnClickListener((View v) -> {
            onCancelClicked(v);
        });

        forbiddenButton.setOnClickListener((View v) -> {
            onForbiddenClicked(v);
        });

        adminButton.setOnClickListener((View v) -> {
            onAdminClicked(v);
        });

        reportButton.setOnClickListener((View v) -> {
            onReportClicked(v);
        });

        view.findViewById(R.id.chatButton).setOnClickListener((View v) -> {
            onChatClicked(v);
        });

        followButton.setOnClickListener((View v) -> {
            onFollowClicked(v);
        });

        releaseAdminButton.setOnClickListener((View v) -> {
            onReleaseAdminClicked(v);
        });

        nameText = view.findViewById(R.id.userName);
        nameText.setText(userName);
        userHead = view.findViewById(R.id.userHead);
        if (!StringUtils.isEmpty(faceUrl)) {
            Context context = getContext();
            if (context != null) {
                ImageLoader.loadAvatar(context, faceUrl, userHead);
            }
        }

        handler = new DialogHandler(this);
        // userData is still null here, so only the followed and not-followed looks based on
        // isFollowed can appear.
        updateFollowButton();
        checkAdmin();
    }


    /**
     * Always shows under TAG.
     */
    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    public UserOperationDialog setAdminListener(AdminActionListener listener) {
        this.adminListener = listener;
        return this;
    }


    /**
     * Called by notifyAdminAction after the dialog has closed.
     */
    public interface AdminActionListener {
        void onAdminAction(boolean targetIsAdmin, String groupId, String userId);
    }

    /**
     * Called only after a successful IM mute, with the seconds that were sent.
     */
    public interface ShutUpListener {
        void onShutUp(String userName, boolean selfIsAdmin, int seconds);
    }

}
