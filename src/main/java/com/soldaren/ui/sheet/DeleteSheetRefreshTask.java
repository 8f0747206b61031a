/*
 * Asks SheetListener observers to refresh the owner's sheet type, passing null instead of a
 * removed-sheet list.
 */
package com.soldaren.ui.sheet;

import app.core.module.observer.ObserverCenter;
import app.listener.SheetListener;

class DeleteSheetRefreshTask extends ObserverCenter.ObserverCallback<SheetListener> {
    final DeleteSheetCallback owner;

    DeleteSheetRefreshTask(DeleteSheetCallback callback) {
        this.owner = callback;
    }

    @Override
    public void call() {
        observer.onSheetsRefreshed(owner.sheetType, null);
    }
}
