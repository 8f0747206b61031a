// A stand-in for Android-PickerView's wheel item interface (com.contrarywind:wheelview), which no
// registry serves. Holds only what the app uses.
package com.contrarywind.interfaces;

/**
 * An item of a picker wheel that supplies its own text.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
