package com.soldaren.ui.chat;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.tim.MessageTypeHelper;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.module.ModuleManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app server to pass the user's request for the admin role of a room on to the room
 * owner, who gets it as a private IM message (RoomMessageExtra) and can agree there.
 */
public class AdminRequest {

    private static final String TAG = "AdminRequest";

    /**
     * Needs a logged-in user; the outcome is shown as a toast.
     */
    public static void send(String roomId) {
        UserInfo user = ModuleManager.getUserInfoManager().getUserInfo();
        if (user == null || !user.isLogin() || StringUtils.isEmpty(roomId)) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", user.getUid())
                    .put("txid", MessageTypeHelper.toImId(user.getUid()))
                    .put("roomId", roomId)
                    .put("name", user.getUserName())
                    .put("method", "post");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.postAsyncInternal(HttpClient2.REQUEST_TOBE_ADMIN, "&method=post", body,
                new HttpClient2.StringResultCallback() {
                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtils.showToast("申请失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        Logger.log(TAG, "requestTobeAdmin: " + response);
                        int resCode = -1;
                        String resMsg = null;
                        try {
                            JSONObject json = new JSONObject(response);
                            resCode = json.optInt("resCode", -1);
                            resMsg = json.optString("resMsg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (resCode == 0) {
                            ToastUtils.showToast("申请已发送给房主");
                        } else {
                            ToastUtils.showToast(StringUtils.isEmpty(resMsg) ? "申请失败" : resMsg);
                        }
                    }
                }, true);
    }
}
