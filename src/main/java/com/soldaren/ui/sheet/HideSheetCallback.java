/*
 * Handles the hideringsheet reply, which is compared as plain text rather than parsed as JSON.
 * Each outcome shows a toast and notifies admin-hide observers with a success or failure task that
 * carries this callback's sheet.
 */
package com.soldaren.ui.sheet;

import com.soldaren.base.bean.MideRexInfo;
import com.soldaren.util.HttpClient2;
import com.soldaren.util.widget.ToastUtils;

import app.core.base.log.Logger;
import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;

final class HideSheetCallback implements HttpClient2.StringResultCallback {
    final MideRexInfo sheetInfo;

    HideSheetCallback(MideRexInfo sheetInfo) {
        this.sheetInfo = sheetInfo;
    }

    @Override
    public void onSuccess(String result) {
        Logger.log("MideRexListUtil", "adminHideSheet success: " + result);

        // Only the exact body success counts; any other text, including a JSON reply, takes the
        // failure path.
        if ("success".equals(result)) {
            ToastUtils.show("屏蔽成功");
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_ADMIN_HIDE_SHEET,
                    new HideSheetSuccessTask(this));

        } else {
            notifyHideFailed();
        }
    }

    @Override
    public void onFailure(String errCode, String errMsg) {
        Logger.log("MideRexListUtil", "adminHideSheet fail: " + errMsg);
        notifyHideFailed();
    }

    /**
     * Shared by a non-success body and a network error, and shows its toast in both cases.
     */
    private void notifyHideFailed() {
        ToastUtils.show("屏蔽失败");
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_ADMIN_HIDE_SHEET,
                new HideSheetFailTask(this));
    }
}
