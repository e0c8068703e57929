/*
 * A ListView measured to the full height of all its rows, so it sits inside a scrolling page and
 * the outer container scrolls it.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在滚动页面中的子列表：高度展开到所有行，由外层滚动
 */
public class SubListView extends ListView {

	public SubListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a size that fits the 30-bit MeasureSpec field makes ListView measure every
		// row's height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
