/*
 * Observer callback that reports a successful add by passing true, plus the owning callback's
 * rings and sheet, to onRingListLoaded.
 */
package com.soldaren.ui.sheet;

import app.core.module.observer.ObserverCenter;
import app.listener.RingListListener;

class AddRingSuccessTask extends ObserverCenter.ObserverCallback<RingListListener> {
    final AddRingCallback owner;

    AddRingSuccessTask(AddRingCallback callback) {
        owner = callback;
    }

    @Override
    public void call() {
        observer.onRingListLoaded(true, owner.rings, owner.sheetInfo);
    }
}
