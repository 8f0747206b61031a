/*
 * Handles the deleteRingSheets reply. On resCode 0 the deleted sheets are removed from the list
 * manager's mine or favorite collection, chosen by sheetType. On any other outcome, my-sheet-list
 * observers are told to refresh that type through DeleteSheetRefreshTask, which reads sheetType
 * back from this object.
 */
package com.soldaren.ui.sheet;

import com.soldaren.util.HttpClient2;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

import app.module.ModuleManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class DeleteSheetCallback implements HttpClient2.StringResultCallback {
    final String sheetType;
    /**
     * The same sheet list passed to deleteSheets, handed to the manager unchanged.
     */
    final List sheets;

    DeleteSheetCallback(String sheetType, List sheets) {
        this.sheetType = sheetType;
        this.sheets = sheets;
    }

    @Override
    public void onSuccess(String result) {
        Logger.log("MideRexListUtil", "deleteRingSheets: success - " + result);

        try {
            JSONObject resJson = new JSONObject(result);
            if (resJson.optInt("resCode", -1) == 0) {
                // A sheetType other than mine or favorite succeeds without touching the manager.
                if ("mine".equals(sheetType)) {
                    ModuleManager.getMideRexListManager().removeMySheets(sheets);
                } else if ("favorite".equals(sheetType)) {
                    ModuleManager.getMideRexListManager().removeFavoriteSheets(sheets);
                }
            } else {
                //删除失败，需要刷新其UI
                refreshMySheetList();
                ToastUtils.show(resJson.optString("resMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An unparsable body refreshes the list but shows no toast.
            refreshMySheetList();
        }
    }

    @Override
    public void onFailure(String errCode, String errMsg) {
        // A network failure also refreshes silently, with no toast.
        refreshMySheetList();
    }

	private void refreshMySheetList() {
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST,
                                new DeleteSheetRefreshTask(this));
	}
}
