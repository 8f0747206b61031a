package com.soldaren.ui.sheet;

import framework.core.app.message.ObserverCenter;
import framework.core.app.observer.SheetRingListObserver;

/**
 * Reports a failed add to observers with false, the rings and the sheet.
 */
class AddRingFailTask extends ObserverCenter.ObserverCallback<SheetRingListObserver> {
    final AddRingCallback owner;

    AddRingFailTask(AddRingCallback callback) {
        owner = callback;
    }

    @Override
    public void onNotify() {
        observer.onRingListLoaded(false, owner.rings, owner.sheetInfo);
    }
}
