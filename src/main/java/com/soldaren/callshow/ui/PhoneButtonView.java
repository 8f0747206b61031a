/*
 * Base for phone button content. Subclasses call onPhoneButtonPressed and onPhoneButtonReleased,
 * which pass down and up events, with the view's context, to the listener set by
 * setPhoneButtonListener. With no listener set, both calls do nothing.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.support.annotation.NonNull;

public abstract class PhoneButtonView extends AbstractContentView {

    interface PhoneButtonListener {
        void onPhoneButtonDown(Context context);
        void onPhoneButtonUp(Context context);
    }

    private PhoneButtonListener phoneButtonListener;

    public PhoneButtonView(@NonNull Context context) {
        super(context);
    }

    protected void onPhoneButtonPressed() {
        if (phoneButtonListener != null) {
            phoneButtonListener.onPhoneButtonDown(getContext());
        }
    }

    protected void onPhoneButtonReleased() {
        if (phoneButtonListener != null) {
            phoneButtonListener.onPhoneButtonUp(getContext());
        }
    }

    void setPhoneButtonListener(PhoneButtonListener phoneButtonListener) {
        this.phoneButtonListener = phoneButtonListener;
    }
}
