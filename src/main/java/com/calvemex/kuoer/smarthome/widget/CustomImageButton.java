/*
 * An ImageButton for list rows that never takes focus and draws at 60% opacity while pressed.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 列表行内的图片按钮：不抢焦点（行点击照常有效），按下时变暗
 */
public class CustomImageButton extends ImageButton {

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A focusable child would keep the row from receiving its own clicks.
		setFocusable(false);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1f);
	}
}
