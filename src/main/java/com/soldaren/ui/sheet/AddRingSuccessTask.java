package com.soldaren.ui.sheet;

import framework.core.app.message.ObserverCenter;
import framework.core.app.observer.SheetRingListObserver;

/**
 * Reports a successful add to observers with true, the rings and the sheet.
 */
class AddRingSuccessTask extends ObserverCenter.ObserverCallback<SheetRingListObserver> {
    final AddRingCallback owner;

    AddRingSuccessTask(AddRingCallback callback) {
        owner = callback;
    }

    @Override
    public void onNotify() {
        observer.onRingListLoaded(true, owner.rings, owner.sheetInfo);
    }
}
