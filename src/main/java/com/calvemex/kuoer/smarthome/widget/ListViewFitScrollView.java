/*
 * A ListView that measures itself tall enough for every row, so an enclosing ScrollView does the
 * scrolling.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：按全部行的高度测量，不再自己滚动
 */
public class ListViewFitScrollView extends ListView {

	public ListViewFitScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec holds sizes in 30 bits, so MAX_VALUE >> 2 fits; with AT_MOST, ListView adds
		// up the height of every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
