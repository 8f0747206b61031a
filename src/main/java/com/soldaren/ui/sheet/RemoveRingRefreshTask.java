/*
 * Hands the owner's removed rings and their sheet to each RingListListener's onRingListRefreshed.
 */
package com.soldaren.ui.sheet;

import app.core.module.observer.ObserverCenter;
import app.listener.RingListListener;

final class RemoveRingRefreshTask extends ObserverCenter.ObserverCallback<RingListListener> {
    final RemoveRingCallback owner;

    RemoveRingRefreshTask(RemoveRingCallback callback) {
        owner = callback;
    }

    @Override
    public void call() {
        observer.onRingListRefreshed(owner.rings, owner.sheetInfo);
    }
}
