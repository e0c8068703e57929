/*
 * A small stand-in for the outside library SwipeMenuListView (com.baoyz.swipemenulistview),
 * compiled with the app, only the members the app calls.
 * SwipeMenuItem: one button of a row's swipe menu (background, width, icon).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	final Context context;
	Drawable background;
	int width;
	int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
