package com.soldaren.util.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.ringdyd.R;

import app.core.module.observer.ObserverCenter;
import app.core.module.observer.ObserverType;
import app.listener.UpdateListener;
import app.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Search box hint that rolls through the hot keywords, one every few seconds, while it is on
 * screen. getCurrentText is the keyword shown now, for the search page to use as its default.
 */
public class SearchKeywordSwitcher extends TextSwitcher {
    private static final long INTERVAL = 3000;
    private static final long ANIMATION_DURATION = 300;

    private final List<String> keywords = new ArrayList<>();
    private int index = -1;

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            showNextKeyword();
            postDelayed(this, INTERVAL);
        }
    };

    /**
     * The search module's hot keywords, taken when it reports them loaded (and on attach).
     */
    private final UpdateListener hotWordListener = new UpdateListener() {
        @Override
        public void onUpdate() {
            List<HotKeywordData> hot = ModuleManager.getSearchManager().getKeywords();
            if (hot != null && !hot.isEmpty()) {
                keywords.clear();
                for (HotKeywordData keyword : hot) {
                    keywords.add(keyword.mKeyword);
                }
                index = -1;
                showNextKeyword();
                resume();
            }
        }
    };

    public SearchKeywordSwitcher(Context context) {
        this(context, null);
    }

    public SearchKeywordSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.widget_text_secondary));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return textView;
            }
        });
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    /**
     * The keyword shown now, or "" when there is none.
     */
    public String getCurrentText() {
        if (index < 0 || index >= keywords.size()) {
            return "";
        }
        return keywords.get(index);
    }

    /**
     * Starts rolling again, e.g. when the page comes back to the front.
     */
    public void resume() {
        removeCallbacks(switchTask);
        if (isAttachedToWindow() && keywords.size() > 1) {
            postDelayed(switchTask, INTERVAL);
        }
    }

    private void showNextKeyword() {
        if (keywords.isEmpty()) {
            return;
        }
        index = (index + 1) % keywords.size();
        setText(keywords.get(index));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_SEARCH_HOT_WORD, hotWordListener);
        hotWordListener.onUpdate();
        resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(switchTask);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_SEARCH_HOT_WORD, hotWordListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            resume();
        } else {
            removeCallbacks(switchTask);
        }
    }
}
