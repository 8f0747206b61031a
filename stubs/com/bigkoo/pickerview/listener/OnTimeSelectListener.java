// A stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves.
// Holds only what the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
