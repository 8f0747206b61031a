/*
 * Creates a chat room in two asynchronous steps and reports the outcome through ChatRoomCallback.
 * createChatRoom first checks login, and requestRoomId asks AppContext for a room id using the
 * current user's profile. createMideRex then posts the title, uid and room id to the
 * "createMideRex" endpoint. On a zero resCode it builds a MideRexInfo from the returned sheetId,
 * adds it to the MideRex list manager and hands it to the caller. Every failure ends in
 * callback.onError(), including not being logged in, which also opens the login screen.
 */
package com.soldaren.util.chatroom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.tim.AppContext;
import com.soldaren.ringtone.tim.StringResultCallback;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.HttpClient2;

import app.module.ModuleManager;

import app.core.base.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建聊天室的类
 */

public class ChatRoomCreator {
    private static final String TAG = "ChatRoomCreator";

    /**
     * Every path through this class ends in a single call to one of these two methods.
     */
    public interface ChatRoomCallback {
        void onCreated(MideRexInfo info);
        void onError();
    }

    /**
     * This is the only public entry point, and it needs a non-null callback because every branch
     * invokes it.
     */
    public static void createChatRoom(String title, ChatRoomCallback callback) {
        if (!ModuleManager.getUserInfoManager().isLoggedIn()) {

            Context context = RingDDApp.getAppContext();
            // The application context has no task of its own, so the login screen needs a new one.
            context.startActivity(new Intent(context, UserLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // The error is reported at once, while the login screen is still opening, so nothing
            // is queued to resume creation after login; the caller has to start again.
            callback.onError();
        } else {
            requestRoomId(title, callback);
        }
    }

    private static void requestRoomId(final String title, final ChatRoomCallback callback) {
        // A null profile is treated as failure even though isLoggedIn() just passed, because the
        // uid is required for both server calls.
        UserInfo info = ModuleManager.getUserInfoManager().getUserInfo();
        if (info == null) {
            callback.onError();
            return;
        }
        final String uid = info.getUid();
        String headPic = info.getHeadPic();
        String userName = info.getUserName();
        int level = info.getLevel();
        AppContext.getInstance().requestRoomId(uid, userName, headPic, level, title, new StringResultCallback() {
            @Override
            public void onSuccess(String roomId) {
                // A null or empty room id stops the flow, so a sheet is never registered without a
                // room to point at.
                if (!TextUtils.isEmpty(roomId)) {
                    createMideRex(title, uid, roomId, callback);
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.log(TAG, "onError: ");
                callback.onError();
            }
        });
    }

    /**
     * This is the second step, which registers the room as a public sheet (isPrivate is always
     * false) and carries uid and roomId into the MideRexInfo built from the response.
     */
    private static void createMideRex(final String title, final String uid, final String roomId, final ChatRoomCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("title", title);
            json.put("roomId", roomId);
            json.put("isPrivate", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log(TAG, "onCreateSheetClicked: " + json.toString());
        HttpClient2.postAsyncInternal("createMideRex", "", json, new HttpClient2.StringResultCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.log(TAG, "onSuccess: " + data);
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.getInt("resCode");
                    // resCode 0 means success, and the sheetId is read as a long; a missing key
                    // throws JSONException, which the catch below turns into onError.
                    if (code == 0) {
                        long sheetId = json.getLong("sheetId");

                        // The private flag false matches the isPrivate value sent in the request.
                        MideRexInfo sheetInfo = new MideRexInfo(uid, title, false);
                        sheetInfo.setSheetId(sheetId);
                        // The create time comes from the device clock when the response arrives,
                        // not from the server.
                        sheetInfo.setCreateTime(System.currentTimeMillis());
                        sheetInfo.setRoomId(roomId);
                        // The sheet is added to the local list before the caller is notified, so
                        // onCreated sees it already listed.
                        ModuleManager.getMideRexListManager().addMySheet(sheetInfo);

                        callback.onCreated(sheetInfo);
                    } else {
                        notifyError();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError();
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                Logger.log(TAG, "onFailure: msg - " + errMsg);
                notifyError();
            }

            // The non-zero resCode, unparseable response and network failure cases all report
            // through this one helper.
            private void notifyError() {
                callback.onError();
            }
        }, true);
    }
}
