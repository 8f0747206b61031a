/*
 * Handles the delRingFromSheet reply. When resCode is 0 and the reply carries ringCount, the sheet
 * gets the new count and is stored through the list manager, and ring-list observers receive the
 * removed rings through RemoveRingRefreshTask. Error codes, bad JSON and network failures change
 * nothing and notify no one.
 */
package com.soldaren.ui.sheet;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.util.HttpClient2;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import app.module.ModuleManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class RemoveRingCallback implements HttpClient2.StringResultCallback {
    final MideRexInfo sheetInfo;
    /**
     * The RingData list sent in the request, passed back to observers as the removed rings.
     */
    final List rings;

    RemoveRingCallback(MideRexInfo sheetInfo, List rings) {
        this.sheetInfo = sheetInfo;
        this.rings = rings;
    }

    @Override
    public void onSuccess(String result) {
        Logger.log("MideRexListUtil", "removeRingFromSheet: success - " + result);

        try {
            JSONObject res = new JSONObject(result);
            if (res.optInt("resCode", -1) == 0) {
                int newRingCount = res.optInt("ringCount", -1);
                // Set before the check, so a reply without ringCount leaves the count at -1 and
                // sends no notification.
                sheetInfo.setRingCount(newRingCount);
                if (newRingCount != -1) {
                    ModuleManager.getMideRexListManager().updateMySheet(sheetInfo);
                    ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SHEET_RING_LIST,
                            new RemoveRingRefreshTask(this));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errCode, String errMsg) {
        //删除并未成功，什么也不用做了
    }
}
