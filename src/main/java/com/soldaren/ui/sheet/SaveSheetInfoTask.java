/*
 * Saves an edited sheet off the main thread. It uploads the optional cover and background images,
 * then sends editMideRexInfo as a blocking signed request. On resCode 0 it copies the title,
 * description, tags and any new cover into the sheet before posting SaveSheetSuccessTask to the
 * main handler. Other replies post onSaveFailed instead, so both callback methods are invoked from
 * the main handler.
 */
package com.soldaren.ui.sheet;

import android.text.TextUtils;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.BcsUploader;
import com.soldaren.util.FileUtils2;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.StringUtils;

import app.module.ModuleManager;

import app.core.base.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SaveSheetInfoTask implements Runnable {
    final String sheetCoverImg;
    final String roomBackgroundImg;
    final String des;
    final List<Long> tags;
    final MideRexInfo sheetInfo;
    final String title;
    final int orderMode;
    final MideRexListUtil.SheetEditCallback callback;

    SaveSheetInfoTask(String sheetCoverImg, String roomBackgroundImg, String des, List<Long> tags, MideRexInfo sheetInfo,
                      String title, int orderMode, MideRexListUtil.SheetEditCallback callback) {
        this.sheetCoverImg = sheetCoverImg;
        this.roomBackgroundImg = roomBackgroundImg;
        this.des = des;
        this.tags = tags;
        this.sheetInfo = sheetInfo;
        this.title = title;
        this.orderMode = orderMode;
        this.callback = callback;
    }

    @Override
    public void run() {
        String coverImg = "";
        // An empty path skips the upload. A failed upload is only logged, leaving coverImg empty,
        // so the request sends an empty sheetImg and the local cover stays unchanged.
        if (!StringUtils.isEmpty(sheetCoverImg)) {
            if (BcsUploader.upload(sheetCoverImg, FileUtils2.getFileName(sheetCoverImg),
                    BcsUploader.UploadType.sheetCover)) {
                coverImg = BcsUploader.getUploadedUrl(FileUtils2.getFileName(sheetCoverImg),
                        BcsUploader.UploadType.sheetCover);
                Logger.log("MideRexListUtil", "上传cover成功， url:" + coverImg);
            } else {
                Logger.log("MideRexListUtil", "上传cover失败");
            }
        }

        String roomBackgroundUrl = "";
        if (!StringUtils.isEmpty(roomBackgroundImg)) {
            // The background is uploaded under the same sheetCover upload type as the cover.
            if (BcsUploader.upload(roomBackgroundImg, FileUtils2.getFileName(roomBackgroundImg),
                    BcsUploader.UploadType.sheetCover)) {
                roomBackgroundUrl = BcsUploader.getUploadedUrl(FileUtils2.getFileName(roomBackgroundImg),
                        BcsUploader.UploadType.sheetCover);
                Logger.log("MideRexListUtil", "上传bkg成功， url:" + roomBackgroundUrl);
            } else {
                Logger.log("MideRexListUtil", "上传bkg失败");
            }
        }

        JSONObject param = new JSONObject();
        // Turns a null URL from getUploadedUrl into an empty string before it goes into the body.
        if (TextUtils.isEmpty(coverImg)) {
            coverImg = "";
        }

        String resDes = "";
        // A null description is sent and stored as an empty string.
        if (TextUtils.isEmpty(des)) {
            resDes = "";
        } else {
            resDes = des;
        }

        try {
            JSONArray tagsJson = new JSONArray();
            // tags must be non-null; iterating null would throw before the request is sent.
            for (Long tag : tags) {
                tagsJson.put(tag);
            }

            param.put("uid", ModuleManager.getUserInfoManager().getUid())
                    .put("sheetId", sheetInfo.getSheetId())
                    .put("roomId", sheetInfo.getRoomId())
                    .put("title", title)
                    .put("desc", resDes)
                    .put("orderMode", orderMode)
                    .put("tags", tagsJson)
                    .put("sheetImg", coverImg);
            // roomImg is sent only when a background was uploaded; otherwise the key is left out.
            if (!TextUtils.isEmpty(roomBackgroundUrl))
                param.put("roomImg", roomBackgroundUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log("MideRexListUtil", "saveEditedSheetInfo: request body = " + param.toString());
        // This call blocks until the reply arrives, which is why the task runs on a worker thread.
        String result = HttpClient2.postSignedRequest("editMideRexInfo", "", param, true);
        Logger.log("MideRexListUtil", "saveEditedSheetInfo: response = " + result);

        try {
            JSONObject resJson = new JSONObject(result);
            // Local fields change only after the server returns resCode 0, and the uploaded
            // background URL is not stored on the sheet.
            if (resJson.optInt("resCode", -1) == 0) {
                //编辑成功

                sheetInfo.setSheetTitle(title);
                sheetInfo.setSheetDesc(resDes);
                sheetInfo.setTags(tags);
                if (!TextUtils.isEmpty(coverImg)) {
                    sheetInfo.setCoverImg(coverImg);
                }

                // Posting to the main handler puts the manager update and onSaved on the main
                // thread.
                RingDDApp.getMainHandler().post(new SaveSheetSuccessTask(this));

                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached for a non-zero resCode or an unparsable reply.
        RingDDApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSaveFailed("铃单信息保存失败");
                }
            }
        });
    }
}
