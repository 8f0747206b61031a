package com.soldaren.ui.chat;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.HttpClient2;

import app.core.base.log.Logger;

/**
 * Room actions of the room owner, who can also switch the room's radio to a ring of the sheet.
 */
class OwnerRoomPresenter extends RoomPresenter implements MideRexListener {

    private static final String TAG = "OwnerRoomPresenter";

    /**
     * The outcome is only logged; the radio reports the change through its own updates.
     */
    @Override
    public void onMideRex(MideRexInfo mideRexInfo, RingData ringData) {
        if (mideRexInfo == null || ringData == null) {
            return;
        }
        HttpClient2.requestWithUserCallback("changeRadioSong",
                "&radioId=" + mideRexInfo.getSheetId() + "&rid=" + ringData.rid,
                new HttpClient2.StringResultCallback() {
                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        Logger.log(TAG, "changeRadioSong onFailure: " + errMsg);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Logger.log(TAG, "changeRadioSong onSuccess");
                    }
                });
    }
}
