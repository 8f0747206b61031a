/*
 * Reacts to the result of the member-opening dialog, and acts only when the state is open. If
 * showSetRingDialog is set, it asks whether to make the ring the current cailing and passes itself
 * to SetRingConfirmListener, which reads its carrier, ring and phone. Otherwise it reopens the
 * owner's one-key dialog.
 */
package com.soldaren.ui.mine;

import com.soldaren.base.bean.RingData;
import com.soldaren.ui.cailing.OpenMemberDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.MessageDialog;

class CailingCheckCallback implements OpenMemberDialog.OpenStateListener {
    final RingListAdapter2 owner;
    final boolean showSetRingDialog;
    final RingData ringData;
    final CommonUtils.Carrier carrier;
    final String phone;

    CailingCheckCallback(RingListAdapter2 owner, boolean showSetRingDialog, RingData ringData, CommonUtils.Carrier carrier, String phone) {
        this.owner = owner;
        this.showSetRingDialog = showSetRingDialog;
        this.ringData = ringData;
        this.carrier = carrier;
        this.phone = phone;
    }

    @Override
    public void onStateChanged(OpenMemberDialog.OpenStateListener.OpenState state) {
        // Any other state is ignored, so no dialog appears and nothing is ordered.
        if (state == OpenMemberDialog.OpenStateListener.OpenState.open) {
            if (showSetRingDialog) {
                new MessageDialog.DialogBuilder(owner.getContext())
                        .setMessage("多多会员业务已成功受理，正在为您开通。 是否设置 《" + ringData.name + "》 为您的当前彩铃？")
                        .setPositiveButton("确定", new SetRingConfirmListener(this))
                        .setNegativeButton("取消", null).create().show();
            } else {
                // The last argument is false here, whereas the confirm path orders with true.
                owner.showOneKeyOpenDialog(ringData, phone, carrier, false);
            }
        }
    }
}
