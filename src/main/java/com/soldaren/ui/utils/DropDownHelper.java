/*
 * Shows an AutoCompleteTextView's suggestion list and, on Android 10 and later when the app's dark
 * mode does not follow the system, turns off force dark for the popup's list container. The popup
 * is reached by reading the view's private mPopup field through reflection. That read yields null
 * if the field is missing, inaccessible or of another type, and the force-dark step is then
 * skipped.
 */
package com.soldaren.ui.utils;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.soldaren.ui.settings.SettingActivity;

import java.lang.reflect.Field;

public class DropDownHelper {
    private static ListPopupWindow findPopupWindow(AutoCompleteTextView autoCompleteTextView) {
        ListPopupWindow listPopupWindow = null;
        try {
            Field mPopupField = AutoCompleteTextView.class.getDeclaredField("mPopup");
            mPopupField.setAccessible(true);
            Object mPopupObj = mPopupField.get(autoCompleteTextView);
            if (mPopupObj instanceof ListPopupWindow) {
                listPopupWindow = (ListPopupWindow) mPopupObj;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return listPopupWindow;
    }

    public static void showDropDownWithoutForceDark(AutoCompleteTextView autoCompleteTextView) {
        // The dropdown is shown first so the popup has a list view; ListPopupWindow.getListView
        // returns null until the popup is shown.
        autoCompleteTextView.showDropDown();

        // setForceDarkAllowed exists only from API 29 (Q), so older systems stop after showing the
        // list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return;

        if (SettingActivity.isDarkModeFollowSystem())
            return;

        ListPopupWindow listPopupWindow = findPopupWindow(autoCompleteTextView);
        if (listPopupWindow != null) {
            ListView listView = listPopupWindow.getListView();
            if (listView != null && listView.getParent() != null) {
                ((ViewGroup)listView.getParent()).setForceDarkAllowed(false);
            }
        }
    }
}
