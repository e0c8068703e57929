/*
 * A CheckBox that swaps its button image between open and closed whenever its checked state
 * changes.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.calvemex.kuoer.smarthome.R;

/**
 * 开关样式的CheckBox：选中显示打开图，未选中显示关闭图
 */
public class SwitchCheckBox extends CheckBox {

	public SwitchCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Re-applying the current state sets the matching image once construction ends.
		setChecked(isChecked());
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Clicks toggle through setChecked, so they swap the image too.
		setButtonDrawable(checked ? R.drawable.switch_open : R.drawable.switch_close);
	}
}
