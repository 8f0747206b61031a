package com.soldaren.ui.sheet;

import framework.core.app.message.ObserverCenter;
import app.listener.MideRexLoadListener;

/**
 * Reports a failed hide to load listeners with false and the sheet.
 */
class HideSheetFailTask extends ObserverCenter.ObserverCallback<MideRexLoadListener> {
    final HideSheetCallback owner;

    HideSheetFailTask(HideSheetCallback callback) {
        owner = callback;
    }

    @Override
    public void onNotify() {
        observer.onMideRexLoaded(false, owner.sheetInfo);
    }
}
