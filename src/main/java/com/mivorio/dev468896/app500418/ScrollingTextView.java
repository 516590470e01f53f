/*
 * A TextView that always claims focus and passes only focus gains to TextView, so behaviour tied
 * to focus, such as marquee scrolling, does not stop when the view or its window loses focus.
 */
package com.mivorio.dev468896.app500418;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(final Context context) {
		super(context);
	}

	public ScrollingTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	// Always report focus so the text keeps scrolling
	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
		// A loss of focus never reaches TextView, so its focus-dependent state stays as if
		// focused.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean focused) {
		// A window focus loss is dropped in the same way and only gains are forwarded.
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}

}
