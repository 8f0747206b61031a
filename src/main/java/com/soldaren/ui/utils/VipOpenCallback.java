/*
 * Handles the VIP opening result for one ring. On success it asks whether to set the ring as the
 * current one, and the positive button orders it through VipConfirmListener. On failure it does
 * nothing.
 */
package com.soldaren.ui.utils;

import com.soldaren.base.bean.RingData;
import com.soldaren.ui.cailing.VipCallbackHolder;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.MessageDialog;

class VipOpenCallback implements VipCallbackHolder.VipResultListener {
    final RingListAdapter2 owner;
    final CommonUtils.Carrier carrier;
    final RingData ring;
    final String phone;
    VipOpenCallback(RingListAdapter2 owner, CommonUtils.Carrier carrier, RingData ring, String phone) {
        this.owner = owner;
        this.carrier = carrier;
        this.ring = ring;
        this.phone = phone;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            boolean secondConfirm = owner.isCuccSecondConfirm();
            // For carrier cu when the owner reports a second confirmation, the ring setting dialog
            // is closed and no prompt appears.
            if (carrier == CommonUtils.Carrier.cu && secondConfirm) {
                owner.dismissRingSettingDialog();
                return;
            }
            new MessageDialog.DialogBuilder(owner.context)
                    .setMessage("铃音宝VIP会员业务已成功受理，正在为您开通。 是否设置 " + "《" + ring.name + "》 为您的当前彩铃？")
                    .setPositiveButton("确定", new VipConfirmListener(this))
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
    }
}
