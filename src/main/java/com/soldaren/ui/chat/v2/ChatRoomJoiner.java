/*
 * Joins and leaves a chat room through the shared AppContext client. joinRoom sends the logged-in
 * user's profile with the join request and reports back through JoinCallback. exitRoom leaves the
 * group, first asking the client whether the current user is an admin unless the caller already
 * says so. markExitPending sets a flag that joinRoom's success handler reads, so a leave requested
 * while a join is in flight is carried out once the join completes.
 */
package com.soldaren.ui.chat.v2;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.tim.AppContext;
import com.soldaren.ringtone.tim.MessageTypeHelper;
import com.soldaren.ringtone.tim.ResultCallback;
import com.soldaren.ringtone.tim.ResultCallback2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;

/**
 * 进入和退出聊天房
 */
public class ChatRoomJoiner {
    private static final String TAG = "ChatRoomJoin";
    /**
     * Set by markExitPending and only read afterwards; nothing here clears it, so it applies to
     * every later successful join on this instance.
     */
    private boolean exitPending;

    /**
     * Admins exit straight away with the admin flag. Everyone else needs a non-empty uid and IM
     * id; if either is missing the method returns without leaving.
     */
    public static void exitRoom(String roomId, boolean isAdmin) {
        Logger.log(TAG, "exitRoom: " + roomId);
        if (isAdmin) {
            AppContext.getInstance().exitGroup(roomId, true);
            return;
        }

        final String uid = ModuleManager.getUserInfoManager().getUid();
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        final String imUid = MessageTypeHelper.toImId(uid);
        if (StringUtils.isEmpty(imUid)) {
            return;
        }

        // The exit waits for the admin check. On error the failure is only logged and the group is
        // not left.
        AppContext.getInstance().checkIsAdmin(roomId, imUid, new ResultCallback2<Boolean>() {
            @Override
            public void onSuccess(Boolean isAdmin) {
                Logger.log(TAG, "onSuccess: is admin ?" + isAdmin);
                AppContext.getInstance().exitGroup(roomId, isAdmin);
            }

            @Override
            public void onError(int errCode, String msg) {
                Logger.log(TAG, "onError: code = " + errCode + " , msg = " + msg);
            }
        });
    }


    public void markExitPending() {
        this.exitPending = true;
    }

    /**
     * Does nothing, and never invokes callback, when no user is logged in. Error code 10013 takes
     * the same path as a success without a pending exit; 10010 also shows a toast before the
     * failure callback.
     */
    public void joinRoom(String roomId, final boolean isAdmin, final JoinCallback callback) {
        UserInfo user = ModuleManager.getUserInfoManager().getUserInfo();
        if (user != null && user.isLogin()) {
            // 加入会话
            AppContext.getInstance().joinGroup(user.getUid(), user.getUserName(), user.getHeadPic(), user.getLevel(), roomId,
                    new ResultCallback() {
                        @Override
                        public void onError(int errCode, String msg) {
                            Logger.log(TAG, "login onError: errCode = " + errCode + " , msg = " + msg);
                            if (errCode == 10013) {
                                // 按加入成功处理
                                Logger.log(TAG, "join onSuccess: ");
                                exitAfterJoin();
                                return;
                            } else if (errCode == 10010) {
                                ToastUtils.show("房间不存在");
                            }
                            callback.onJoinFailed("进入房间失败");
                        }

                        @Override
                        public void onSuccess() {
                            Logger.log(TAG, "join onSuccess: ");

                            if (exitPending) {
                                exitRoom(roomId, isAdmin);
                            } else {
                                exitAfterJoin();
                            }
                        }

                        private void exitAfterJoin() {
                            callback.onRoomExit(roomId, isAdmin);
                        }
                    });
        }
    }

    public interface JoinCallback {
        void onJoinFailed(String msg);
        void onRoomExit(String roomId, boolean isAdmin);
    }
}
