/*
 * Tells MideRexLoadListener observers that the owner's sheet was hidden by passing true with that
 * sheet.
 */
package com.soldaren.ui.sheet;

import app.core.module.observer.ObserverCenter;
import app.listener.MideRexLoadListener;

class HideSheetSuccessTask extends ObserverCenter.ObserverCallback<MideRexLoadListener> {
    final HideSheetCallback owner;

    HideSheetSuccessTask(HideSheetCallback callback) {
        owner = callback;
    }

    @Override
    public void call() {
        observer.onMideRexLoaded(true, owner.sheetInfo);
    }
}
