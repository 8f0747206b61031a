/*
 * Runs on the main thread after a successful edit: it stores the owner's updated sheet in the list
 * manager, then reports it to the edit callback if one was given.
 */
package com.soldaren.ui.sheet;

import app.module.ModuleManager;

class SaveSheetSuccessTask implements Runnable {

    final SaveSheetInfoTask owner;

    SaveSheetSuccessTask(SaveSheetInfoTask task) {
        owner = task;
    }

    @Override
    public void run() {
        //更新全局保存的铃单数据
        ModuleManager.getMideRexListManager().updateMySheet(owner.sheetInfo);

        if (owner.callback != null) {
            owner.callback.onSaved(owner.sheetInfo);
        }
    }
}
