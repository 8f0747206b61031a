/*
 * Tells MideRexLoadListener observers that hiding the owner's sheet failed by passing false with
 * that sheet.
 */
package com.soldaren.ui.sheet;

import app.core.module.observer.ObserverCenter;
import app.listener.MideRexLoadListener;

class HideSheetFailTask extends ObserverCenter.ObserverCallback<MideRexLoadListener> {
    final HideSheetCallback owner;

    HideSheetFailTask(HideSheetCallback callback) {
        owner = callback;
    }

    @Override
    public void call() {
        observer.onMideRexLoaded(false, owner.sheetInfo);
    }
}
