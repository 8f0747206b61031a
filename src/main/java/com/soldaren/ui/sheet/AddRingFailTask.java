/*
 * Observer callback that reports a failed add to a RingListListener by passing false with the
 * owning callback's rings and sheet.
 */
package com.soldaren.ui.sheet;

import app.core.module.observer.ObserverCenter;
import app.listener.RingListListener;

class AddRingFailTask extends ObserverCenter.ObserverCallback<RingListListener> {
    final AddRingCallback owner;

    AddRingFailTask(AddRingCallback callback) {
        owner = callback;
    }

    @Override
    public void call() {
        observer.onRingListLoaded(false, owner.rings, owner.sheetInfo);
    }
}
