// A stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry serves.
// Holds only what the app calls; up to three linked NumberPicker wheels under a title and a
// cancel / confirm bar, shown in a dialog.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        Context context = options.context;

        TextView title = new TextView(context);
        title.setText(options.titleText);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(options.textColorCenter);

        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OptionsPickerView.this.options.optionsSelectListener != null) {
                    OptionsPickerView.this.options.optionsSelectListener.onOptionsSelect(
                            wheel1.getValue(), wheel2.getValue(), wheel3.getValue(), v);
                }
                dialog.dismiss();
            }
        });
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);

        wheel1 = new NumberPicker(context);
        wheel2 = new NumberPicker(context);
        wheel3 = new NumberPicker(context);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateWheel2();
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateWheel3();
            }
        });
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker wheel : new NumberPicker[]{wheel1, wheel2, wheel3}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        content.addView(bar);
        content.addView(wheels);
        dialog = new Dialog(context);
        dialog.setContentView(content);
    }

    private static String textOf(Object item) {
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    /**
     * Shows items in wheel, or hides the wheel when there are none.
     */
    private static void fill(NumberPicker wheel, List<?> items) {
        if (items == null || items.isEmpty()) {
            wheel.setVisibility(View.GONE);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(0);
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = textOf(items.get(i));
        }
        wheel.setVisibility(View.VISIBLE);
        // The displayed values must never be shorter than the range while it changes.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
    }

    private void updateWheel2() {
        int index = wheel1.getValue();
        fill(wheel2, items2 != null && index < items2.size() ? items2.get(index) : null);
        updateWheel3();
    }

    private void updateWheel3() {
        int index1 = wheel1.getValue();
        int index2 = wheel2.getValue();
        List<T> third = null;
        if (items3 != null && index1 < items3.size() && items3.get(index1) != null && index2 < items3.get(index1).size()) {
            third = items3.get(index1).get(index2);
        }
        fill(wheel3, third);
    }

    /**
     * Linked items: options2Items.get(i) belongs to options1Items.get(i), and so on. The second and
     * third levels may be null.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        fill(wheel1, items1);
        updateWheel2();
    }

    public void show() {
        dialog.show();
    }
}
