/*
 * Base for call-show content that shows contact details for one number. The number is set with
 * setPhoneNumber before the view is attached. Attaching starts a CallShowInfoTask, whose result
 * reaches setContactsView only while the view is still attached. Detaching cancels the task and
 * recycles the last result.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.callshow.model.CallShowItem;

public abstract class ContactContentView extends AbstractContentView implements CallShowInfoTask.InfoCallback{

    private boolean attached;
    private CallShowInfoTask contactQuery;
    private CallShowItem contactInfo;

    public ContactContentView(@NonNull Context context) {
        super(context);
        // CallShowView reads this flag and pads the info slot by the status bar height.
        setFitsSystemWindows(true);
    }

    private void releaseContactInfo() {
        if (contactInfo != null) {
            contactInfo.recycle();
        }
    }

    private void cancelContactQuery() {
        if (contactQuery != null && !contactQuery.isCancelled()) {
            contactQuery.cancel(true);
            contactQuery = null;
        }
    }

    /**
     * 开始查询电话号码的联系人。
     */
    private void queryContact() {
        cancelContactQuery();
        releaseContactInfo();

        contactQuery = new CallShowInfoTask(this, getContext());
        // Uses the number current at attach time; a later setPhoneNumber takes effect only at the
        // next attach.
        contactQuery.execute(phoneNumber);
    }

    @Override
    public void onInfoLoaded(@NonNull CallShowItem localCallShowInfo) {
        if (attached) {
            contactInfo = localCallShowInfo;
            setContactsView(contactInfo);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        queryContact();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so results delivered after detach are ignored by onInfoLoaded.
        attached = false;
        cancelContactQuery();
        releaseContactInfo();

        super.onDetachedFromWindow();
    }

    /**
     * 实现此函数来处理联系人信息。
     * <p>可以在此函数中更新界面显示需要的值</p>
     * @param info 联系人信息
     */
    protected abstract void setContactsView(@NonNull CallShowItem info);

    /**
     * 电话号码，界面附加到窗口时用于查询联系人。
     */
    private String phoneNumber;

    void setPhoneNumber(String number) {
        if (phoneNumber != null && phoneNumber.equals(number)) {
            return;
        }
        phoneNumber = number;
    }
}
