package com.soldaren.ringtone.tim;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.chatroom.UserSigProviderFactory;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's entry to the Tencent IM SDK: logs the app user in, joins and leaves room groups,
 * looks up and mutes members, and hands incoming messages and group events to the app. Every
 * callback runs on the main thread.
 */
public class AppContext {

    private static final String TAG = "AppContext";

    /**
     * Group events go out as local broadcasts with this action; EXTRA_EVENT names the event
     * (the V2TIMGroupListener method), EXTRA_GROUP_ID the group, EXTRA_DATA a text form of the
     * details and EXTRA_CUSTOM_DATA the raw bytes of custom data.
     */
    public static final String ACTION_GROUP_NOTIFY = "V2TIMGroupNotify";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_CUSTOM_DATA = "customData";

    private static final String PREFS_NAME = "tim_settings";
    private static final String KEY_LYRIC_ENABLED = "lyric_enabled";

    private final Context context;
    private final FetcherProvider userSigProvider = new UserSigProviderFactory();
    private final List<ChatMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            MessageInfo info = MessageInfoUtil.convertTIMMessage(msg);
            if (info != null) {
                for (ChatMessageListener listener : messageListeners) {
                    listener.onMessageReceived(info);
                }
            }
        }
    };
    private boolean listenersAdded;

    private AppContext() {
        context = RingDDApp.getAppContext();
    }

    public static AppContext getInstance() {
        return Holder.INSTANCE;
    }

    public Context getAppContext() {
        return context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Shows text in a chat text view. While typing, the cursor goes to the end of an edit field.
     */
    public static void setText(TextView textView, String text, boolean typing) {
        textView.setText(text);
        if (typing && textView instanceof EditText && text != null) {
            ((EditText) textView).setSelection(text.length());
        }
    }

    /**
     * Whether the lyric lines the rooms' lyric account sends are shown; on unless turned off.
     */
    public boolean isLyricEnabled() {
        return prefs().getBoolean(KEY_LYRIC_ENABLED, true);
    }

    public void setLyricEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_LYRIC_ENABLED, enabled).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Signs the logged-in app user in to IM, if not signed in yet. Failures are only logged; the
     * room calls sign in again when they need it.
     */
    public void start() {
        addSdkListeners();
        UserInfo user = ModuleManager.getUserInfoManager().getUserInfo();
        if (user == null || !user.isLogin()) {
            return;
        }
        login(user.getUid(), user.getUserName(), user.getHeadPic(), user.getLevel(), new ResultCallback() {
            @Override
            public void onSuccess() {
                Logger.log(TAG, "start: logged in");
            }

            @Override
            public void onError(int code, String msg) {
                Logger.log(TAG, "start: code = " + code + " , msg = " + msg);
            }
        });
    }

    private void addSdkListeners() {
        if (listenersAdded) {
            return;
        }
        listenersAdded = true;
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
        V2TIMManager.getInstance().addGroupListener(new V2TIMGroupListener() {
            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                List<String> ids = new ArrayList<>();
                for (V2TIMGroupMemberInfo member : memberList) {
                    ids.add(member.getUserID());
                }
                broadcastGroupEvent("onMemberEnter", groupID, ids.toString(), null);
            }

            @Override
            public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                broadcastGroupEvent("onMemberLeave", groupID, member == null ? null : member.getUserID(), null);
            }

            @Override
            public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                broadcastGroupEvent("onGroupDismissed", groupID, opUser == null ? null : opUser.getUserID(), null);
            }

            @Override
            public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
                broadcastGroupEvent("onGroupRecycled", groupID, opUser == null ? null : opUser.getUserID(), null);
            }

            @Override
            public void onReceiveRESTCustomData(String groupID, byte[] customData) {
                broadcastGroupEvent("onReceiveRESTCustomData", groupID, null, customData);
            }

            @Override
            public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
                broadcastGroupEvent("onGroupAttributeChanged", groupID,
                        groupAttributeMap == null ? null : groupAttributeMap.toString(), null);
            }
        });
    }

    private void broadcastGroupEvent(String event, String groupId, String data, byte[] customData) {
        Intent intent = new Intent(ACTION_GROUP_NOTIFY);
        intent.putExtra(EXTRA_EVENT, event);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_CUSTOM_DATA, customData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Signs in as the IM account of uid (getting its signature from the app server first), then
     * writes name, avatar and level to the IM profile. Already signed in as that account, only
     * the profile is written.
     */
    private void login(String uid, final String name, final String headPic, final int level,
                       final ResultCallback callback) {
        final String imId = MessageTypeHelper.toImId(uid);
        if (TextUtils.isEmpty(imId)) {
            callback.onError(TimConstants.StatusCodes.CODE_NO_UID, TimConstants.ErrorMessages.ERROR_NO_UID);
            return;
        }
        addSdkListeners();
        if (imId.equals(V2TIMManager.getInstance().getLoginUser())) {
            syncSelfInfo(name, headPic, level, callback);
            return;
        }
        userSigProvider.getFetcher().fetch(imId, new StringFetcher.Callback() {
            @Override
            public void onError() {
                callback.onError(TimConstants.StatusCodes.CODE_USER_SIG_FAILED, TimConstants.ErrorMessages.ERROR_USER_SIG_FAILED);
            }

            @Override
            public void onSuccess(String userSig) {
                V2TIMManager.getInstance().login(imId, userSig, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        syncSelfInfo(name, headPic, level, callback);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Logger.log(TAG, "login: code = " + code + " , desc = " + desc);
                        callback.onError(TimConstants.StatusCodes.CODE_LOGIN_FAILED, TimConstants.ErrorMessages.ERROR_LOGIN_FAILED);
                    }
                });
            }
        });
    }

    private void syncSelfInfo(String name, String headPic, int level, final ResultCallback callback) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickname(name);
        info.setFaceUrl(headPic);
        info.setLevel(level);
        V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                Logger.log(TAG, "setSelfInfo: code = " + code + " , desc = " + desc);
                callback.onError(TimConstants.StatusCodes.CODE_SYNC_INFO_FAILED, TimConstants.ErrorMessages.ERROR_SYNC_INFO_FAILED);
            }
        });
    }

    /**
     * Signs the user in and joins the room's group. IM error codes come back unchanged, e.g.
     * 10013 when already a member and 10010 when the group does not exist.
     */
    public void joinGroup(String uid, String name, String headPic, int level, final String roomId,
                          final ResultCallback callback) {
        login(uid, name, headPic, level, new ResultCallback() {
            @Override
            public void onSuccess() {
                V2TIMManager.getInstance().joinGroup(roomId, null, toV2Callback(callback));
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Leaves the room. Owners and admins stay members of the group so they keep their role; other
     * users quit it.
     */
    public void exitGroup(String roomId, boolean keepMembership) {
        if (keepMembership || TextUtils.isEmpty(roomId)) {
            return;
        }
        V2TIMManager.getInstance().quitGroup(roomId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Logger.log(TAG, "quitGroup: " + roomId);
            }

            @Override
            public void onError(int code, String desc) {
                Logger.log(TAG, "quitGroup: code = " + code + " , desc = " + desc);
            }
        });
    }

    /**
     * True for the group's admins and its owner.
     */
    public void checkIsAdmin(String roomId, final String imId, final ResultCallback2<Boolean> callback) {
        V2TIMManager.getGroupManager().getGroupMembersInfo(roomId, Collections.singletonList(imId),
                new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupMemberFullInfo> members) {
                        boolean admin = false;
                        for (V2TIMGroupMemberFullInfo member : members) {
                            if (imId != null && imId.equals(member.getUserID())) {
                                admin = member.getRole() == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN
                                        || member.getRole() == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
                                break;
                            }
                        }
                        callback.onSuccess(admin);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                });
    }

    /**
     * The group records of the given IM ids, in the order the SDK returns them; ids that are not
     * members are left out.
     */
    public void queryGroupMembers(String roomId, List<String> imIds, final ResultCallback2<List<GroupMemberInfo>> callback) {
        V2TIMManager.getGroupManager().getGroupMembersInfo(roomId, imIds,
                new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupMemberFullInfo> members) {
                        List<GroupMemberInfo> result = new ArrayList<>(members.size());
                        for (V2TIMGroupMemberFullInfo member : members) {
                            result.add(new GroupMemberInfo().updateFrom(member));
                        }
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                });
    }

    /**
     * Mutes a member for the given seconds; 0 lifts the mute.
     */
    public void shutUpGroupMember(String groupId, String imId, int seconds, ResultCallback callback) {
        V2TIMManager.getGroupManager().muteGroupMember(groupId, imId, seconds, toV2Callback(callback));
    }

    public void addToBlackList(String imId, final ResultCallback callback) {
        V2TIMManager.getFriendshipManager().addToBlackList(Collections.singletonList(imId),
                new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMFriendOperationResult> results) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                });
    }

    /**
     * Signs the user in and creates a live room group named title; success gives its group id.
     */
    public void requestRoomId(String uid, String name, String headPic, int level, final String title,
                              final StringResultCallback callback) {
        login(uid, name, headPic, level, new ResultCallback() {
            @Override
            public void onSuccess() {
                V2TIMManager.getInstance().createGroup(V2TIMManager.GROUP_TYPE_AVCHATROOM, null, title,
                        new V2TIMValueCallback<String>() {
                            @Override
                            public void onSuccess(String groupId) {
                                callback.onSuccess(groupId);
                            }

                            @Override
                            public void onError(int code, String desc) {
                                callback.onError(code, desc);
                            }
                        });
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    public void addMessageListener(ChatMessageListener listener) {
        addSdkListeners();
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(ChatMessageListener listener) {
        messageListeners.remove(listener);
    }

    private static V2TIMCallback toV2Callback(final ResultCallback callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        };
    }

    private static class Holder {
        private static final AppContext INSTANCE = new AppContext();
    }
}
