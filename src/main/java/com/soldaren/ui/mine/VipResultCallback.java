/*
 * Handles the result of a VIP opening for one ring, and a false result does nothing. On success, a
 * cu carrier with the owner's second-confirm setting only drops the progress indicator. Every
 * other success asks whether to set the ring as the current cailing, and VipSetRingListener reads
 * carrier, ring and phone from this object.
 */
package com.soldaren.ui.mine;

import com.soldaren.base.bean.RingData;
import com.soldaren.ui.cailing.VipCallbackHolder;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.MessageDialog;

class VipResultCallback implements VipCallbackHolder.VipResultListener {
    final RingListAdapter2 owner;
    final CommonUtils.Carrier carrier;
    final RingData ringData;
    final String phone;

    VipResultCallback(RingListAdapter2 owner, CommonUtils.Carrier carrier, RingData ringData, String phone) {
        this.owner = owner;
        this.carrier = carrier;
        this.ringData = ringData;
        this.phone = phone;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            boolean secondConfirm = owner.isSecondConfirm();
            // For example, cu with isSecondConfirm() false still shows the prompt, and ct always
            // shows it.
            if (carrier == CommonUtils.Carrier.cu && secondConfirm) {
                owner.dismissProgress();
            } else {
                new MessageDialog.DialogBuilder(owner.getContext())
                        .setMessage("多多VIP会员业务已成功受理，正在为您开通。 是否设置 《" + ringData.name + "》 为您的当前彩铃？")
                        .setPositiveButton("确定", new VipSetRingListener(this))
                        .setNegativeButton("取消", null).create().show();
            }
        }
    }
}
