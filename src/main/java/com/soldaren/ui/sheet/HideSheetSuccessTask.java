package com.soldaren.ui.sheet;

import framework.core.app.message.ObserverCenter;
import app.listener.MideRexLoadListener;

/**
 * Reports a successful hide to load listeners with true and the sheet.
 */
class HideSheetSuccessTask extends ObserverCenter.ObserverCallback<MideRexLoadListener> {
    final HideSheetCallback owner;

    HideSheetSuccessTask(HideSheetCallback callback) {
        owner = callback;
    }

    @Override
    public void onNotify() {
        observer.onMideRexLoaded(true, owner.sheetInfo);
    }
}
