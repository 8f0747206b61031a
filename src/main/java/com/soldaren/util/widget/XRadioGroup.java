package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose radio buttons may sit inside nested layouts (rows of a grid, say). At most
 * one of all the radio buttons below it is checked. Like RadioGroup, check(id) reports to the
 * listener when the checked id changes, and so does a tap.
 */
public class XRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private boolean updating;
    private OnCheckedChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (updating || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public XRadioGroup(Context context) {
        super(context);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // An inflated row arrives with its buttons already in it.
        attach(child);
    }

    private void attach(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    public void check(int id) {
        if (id != View.NO_ID && id == checkedId) {
            return;
        }
        setCheckedId(id);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private void setCheckedId(int id) {
        updating = true;
        uncheckAllExcept(this, id);
        if (id != View.NO_ID) {
            View view = findViewById(id);
            if (view instanceof RadioButton) {
                ((RadioButton) view).setChecked(true);
            }
        }
        updating = false;
        boolean changed = checkedId != id;
        checkedId = id;
        if (changed && listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    private static void uncheckAllExcept(View view, int id) {
        if (view instanceof RadioButton) {
            if (view.getId() != id) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckAllExcept(group.getChildAt(i), id);
            }
        }
    }
}
