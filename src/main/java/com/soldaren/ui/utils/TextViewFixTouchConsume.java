package com.soldaren.ui.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 带可点击文字的 TextView。只有点到链接时才消费触摸事件，其余的点击交给列表项处理。
 * 链接需配合 {@link LinkMovementProvider} 使用。
 */
public class TextViewFixTouchConsume extends TextView {
	private boolean linkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

	/**
	 * 点到 ClickableSpan 时执行它，并告诉所在的 TextViewFixTouchConsume 事件已被消费。
	 */
	public static class LinkMovementProvider extends LinkMovementMethod {
		private static LinkMovementProvider instance;

		public static LinkMovementProvider getInstance() {
			if (instance == null) {
				instance = new LinkMovementProvider();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
				if (links.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
								buffer.getSpanEnd(links[0]));
					}
					if (widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) widget).linkHit = true;
					}
					return true;
				}
				Selection.removeSelection(buffer);
				Touch.onTouchEvent(widget, buffer, event);
				return false;
			}
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
}
