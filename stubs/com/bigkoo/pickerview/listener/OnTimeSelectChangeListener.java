// A stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves.
// Holds only what the app calls.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
