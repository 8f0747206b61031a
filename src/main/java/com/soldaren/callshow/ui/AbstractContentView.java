/*
 * Base view whose constructor adds the subclass-built content as its only child; setUiConfig
 * defaults to doing nothing.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AbstractContentView extends FrameLayout implements UiConfigurable {
    public AbstractContentView(@NonNull Context context) {
        super(context);
        // Runs inside the base constructor, before subclass constructors and field initializers,
        // so createContentView cannot rely on subclass fields being set.
        View view = createContentView(context);
        addView(view);
    }

    /**
     * 创建一个界面用于显示。
     * 函数在View构造时调用。
     * @return 用于显示的界面view
     */
    @NonNull
    protected abstract View createContentView(@NonNull Context context);

    @Override
    public void setUiConfig(String config) {

    }
}
