package com.soldaren.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.ringdyd.R;

/**
 * 超过 4 行时折叠的文字，下方的“全文/收起”切换展开状态。
 * 文字在 id 为 expandable_text 的子 View 中，切换按钮是 expand_collapse；布局中没有时自动创建。
 * 列表中使用时，展开状态按位置存在调用方给的 SparseBooleanArray 里（true 为展开，默认折叠）。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
	private static final int MAX_COLLAPSED_LINES = 4;

	private TextView textView;
	private TextView toggleView;
	private boolean expanded;
	private boolean relayout;
	private SparseBooleanArray expandStates;
	private int position;

	public ExpandableTextView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findChildren();
	}

	private void findChildren() {
		if (textView != null) {
			return;
		}
		textView = findViewById(R.id.expandable_text);
		if (textView == null) {
			textView = new TextViewFixTouchConsume(getContext());
			textView.setId(R.id.expandable_text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setTextColor(getResources().getColor(R.color.text_black));
			addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		toggleView = findViewById(R.id.expand_collapse);
		if (toggleView == null) {
			toggleView = new TextView(getContext());
			toggleView.setId(R.id.expand_collapse);
			toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			toggleView.setTextColor(getResources().getColor(R.color.text_blue));
			addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		toggleView.setVisibility(GONE);
		toggleView.setOnClickListener(this);
	}

	public TextView getTextView() {
		findChildren();
		return textView;
	}

	/**
	 * 不记录展开状态，每次都从折叠开始。
	 */
	public void setText(CharSequence text) {
		expandStates = null;
		expanded = false;
		updateText(text);
	}

	/**
	 * 展开状态从 states 的 position 处读取，切换时写回。
	 */
	public void setText(CharSequence text, SparseBooleanArray states, int position) {
		this.expandStates = states;
		this.position = position;
		expanded = states != null && states.get(position, false);
		updateText(text);
	}

	private void updateText(CharSequence text) {
		findChildren();
		relayout = true;
		textView.setText(text);
		setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		if (expandStates != null) {
			expandStates.put(position, expanded);
		}
		relayout = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!relayout || textView == null || getVisibility() == GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		relayout = false;

		// 先不限行数测量，得到完整的行数
		toggleView.setVisibility(GONE);
		textView.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (textView.getLineCount() <= MAX_COLLAPSED_LINES) {
			return;
		}

		if (!expanded) {
			textView.setMaxLines(MAX_COLLAPSED_LINES);
		}
		toggleView.setText(expanded ? "收起" : "全文");
		toggleView.setVisibility(VISIBLE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
