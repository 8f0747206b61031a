/*
 * Positive-button handler for the prompt shown by VipOpenCallback. It closes the dialog, then for
 * carrier cu or ct places the order through the owning adapter with true as the last argument; for
 * cm or any other value it only dismisses.
 */
package com.soldaren.ui.utils;

import android.content.DialogInterface;

import com.soldaren.util.CommonUtils;

class VipConfirmListener implements DialogInterface.OnClickListener {
    final VipOpenCallback parent;
    VipConfirmListener(VipOpenCallback parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (parent.carrier.equals(CommonUtils.Carrier.cu)) {
            parent.owner.orderCuccWithPhone(parent.ring, parent.phone, true);
        } else if (parent.carrier.equals(CommonUtils.Carrier.ct)) {
            parent.owner.orderCtccMonthly(parent.ring, parent.phone, true);
        } else if (parent.carrier.equals(CommonUtils.Carrier.cm)) {
        }
    }
}
