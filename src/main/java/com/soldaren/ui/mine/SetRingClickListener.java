/*
 * Confirm button of the free cailing dialog built by CailingCheckHandler. It shows a wait
 * indicator, has the owner order the ring for the handler's phone with the last flag false, and
 * then closes the dialog.
 */
package com.soldaren.ui.mine;

import android.content.DialogInterface;

import com.soldaren.base.bean.RingData;

class SetRingClickListener implements DialogInterface.OnClickListener {
    final CailingCheckHandler handler;
    final RingData ringData;

    SetRingClickListener(CailingCheckHandler handler, RingData ringData) {
        this.handler = handler;
        this.ringData = ringData;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        handler.owner.showProgress("请稍候...");
        handler.owner.orderCuccByPhone(ringData, handler.phone, false);
        dialogInterface.dismiss();
    }
}
