/*
 * Handles the network-state reply when a cailing is being set for a phone. Every branch dismisses
 * the owner's progress indicator before it shows anything. Reply codes 40307 and 40308 go straight
 * to phone input. An active free flag marks the owner as a cu VIP and offers a free set through
 * SetRingClickListener. A non-member is either told the region is unsupported or sent to the
 * one-key open dialog. Any non-NetworkStateResult reply produces an error dialog.
 */
package com.soldaren.ui.mine;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.telecom.OnResultListener;
import com.soldaren.util.telecom.ResultBeans;
import com.soldaren.util.widget.MessageDialog;

import app.core.base.log.Logger;

class CailingCheckHandler extends OnResultListener {
    final RingListAdapter2 owner;
    final String phone;
    /**
     * When true, the region check in the non-member branch is skipped and the one-key open dialog
     * always follows.
     */
    final boolean skipRegionCheck;

    CailingCheckHandler(RingListAdapter2 owner, String phone, boolean skipRegionCheck) {
        this.owner = owner;
        this.phone = phone;
        this.skipRegionCheck = skipRegionCheck;
    }

    @Override
    public void onFailure(ResultBeans.BaseResult baseResult) {
        super.onFailure(baseResult);
    }

    @Override
    public void onResult(ResultBeans.BaseResult baseResult) {
        super.onResult(baseResult);
        // The ring is read from the owner when the reply arrives, not when the handler was built,
        // so the current selection at that moment is the one used.
        final RingData ringData = owner.selectedRing;
        if (baseResult instanceof ResultBeans.NetworkStateResult) {
            ResultBeans.NetworkStateResult result = (ResultBeans.NetworkStateResult) baseResult;
            // For these two codes only the phone input opens, without the dialogs below.
            if (result.orderResult.getResCode().equals("40307") || result.orderResult.getResCode().equals("40308")) {
                owner.dismissProgress();
                owner.openPhoneInputCailing(phone);
                return;
            }
            if (result.isFreeVrbtFlag()) {
                // 会员开通，直接订购
                owner.dismissProgress();

                Logger.d("RingListRvAdapter", "会员开通，直接订购, 炫铃：" + result.isCuccFreeStatus());
                // The owner's VIP state is set for cu before the user confirms anything, and the
                // info view receives !isCuccFreeStatus().
                owner.setVipState(true, CommonUtils.Carrier.cu);
                new MessageDialog.DialogBuilder(owner.getContext())
                        .setTitle("设置彩铃(免费)")
                        .setView(owner.getCailingInfoView(ringData, CommonUtils.Carrier.cu, !result.isCuccFreeStatus()))
                        .setPositiveButton("确定", new SetRingClickListener(this, ringData))
                        .setNegativeButton("取消", null).create().show();
            } else {
                Logger.d("RingListRvAdapter", "会员关闭，提示开通会员, 炫铃：" + result.isCuccFreeStatus());
                owner.dismissProgress();
                // For example, skipRegionCheck false with isCuccAll4gOpen() false gives the
                // unsupported-region notice, while either one being true gives the one-key open
                // dialog for cu.
                if (!skipRegionCheck && !result.isCuccAll4gOpen()) {
                    new MessageDialog.DialogBuilder(owner.getContext())
                            .setTitle("设置彩铃")
                            .setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！")
                            .setPositiveButton("确定", null).create().show();
                } else {
                    owner.showOneKeyOpenDialog(ringData, phone, CommonUtils.Carrier.cu, false);
                }
            }
        } else {
            // Any other result type ends here, including a null result, which shows the fixed
            // fallback text instead of getResMsg().
            owner.dismissProgress();
            new MessageDialog.DialogBuilder(owner.getContext())
                    .setTitle("设置彩铃")
                    .setMessage(baseResult != null ? baseResult.getResMsg() : "设置失败")
                    .setPositiveButton("确定", null).create().show();
            Logger.e("RingListRvAdapter", "checkCailingAndVip failed");
        }
    }
}
