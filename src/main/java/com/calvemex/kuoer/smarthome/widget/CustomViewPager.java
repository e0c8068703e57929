/*
 * A ViewPager whose pages change only through calls in code.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能手势滑动的ViewPager：页面只由代码 setCurrentItem 切换（添加设备的步骤）
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Neither intercepting nor consuming touches leaves swipes unhandled, so pages never
		// change by gesture.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
