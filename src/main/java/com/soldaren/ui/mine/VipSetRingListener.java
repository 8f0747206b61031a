/*
 * Confirm button of VipResultCallback's prompt. It dismisses first, then dispatches by the
 * callback's carrier with the flag true: cu to orderCuccByPhone and ct to orderCtccMonthly. For cm
 * or any other carrier nothing is ordered.
 */
package com.soldaren.ui.mine;

import android.content.DialogInterface;

import com.soldaren.util.CommonUtils;

class VipSetRingListener implements DialogInterface.OnClickListener {
    final VipResultCallback callback;

    VipSetRingListener(VipResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // equals is called on carrier, so VipResultCallback must be built with a non-null carrier.
        if (callback.carrier.equals(CommonUtils.Carrier.cu)) {
            callback.owner.orderCuccByPhone(callback.ringData, callback.phone, true);
        } else if (callback.carrier.equals(CommonUtils.Carrier.ct)) {
            callback.owner.orderCtccMonthly(callback.ringData, callback.phone, true);
        } else if (callback.carrier.equals(CommonUtils.Carrier.cm)) {
            // 移动暂不处理
        }
    }
}
