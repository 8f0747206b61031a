/*
 * Handles the result of the open-member flow for one ring; only OpenState.open is acted on. With
 * confirmBeforeSet, the user is asked whether to set the ring, and the positive button runs
 * OpenConfirmListener; the cancel button has no listener. Without it, the owner's one-key open
 * dialog is shown.
 */
package com.soldaren.ui.utils;

import com.soldaren.base.bean.RingData;
import com.soldaren.ui.cailing.OpenMemberDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.MessageDialog;

class OpenResultCallback implements OpenMemberDialog.OpenStateListener {
    final RingListAdapter2 owner;
    final boolean confirmBeforeSet;
    final RingData ring;
    final CommonUtils.Carrier carrier;
    final String phone;
    OpenResultCallback(RingListAdapter2 owner, boolean confirmBeforeSet, RingData ring, CommonUtils.Carrier carrier, String phone) {
        this.owner = owner;
        this.confirmBeforeSet = confirmBeforeSet;
        this.ring = ring;
        this.carrier = carrier;
        this.phone = phone;
    }

    @Override
    public void onStateChanged(OpenState state) {
        if (state == OpenState.open) {
            if (confirmBeforeSet) {
                new MessageDialog.DialogBuilder(owner.context)
                        .setMessage("铃音宝会员业务已成功受理，正在为您开通。 是否设置 " + "《" + ring.name + "》 为您的当前彩铃？")
                        .setPositiveButton("确定", new OpenConfirmListener(this))
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            } else {
                // This branch takes the ring at the owner's selectedPosition rather than the ring
                // field, and passes false as the last argument.
                owner.showOneKeyOpenDialog((RingData) owner.ringList.get(owner.selectedPosition), phone, carrier, false);
            }

        }
    }
}
