/*
 * A small stand-in for the outside library SwipeMenuListView (com.baoyz.swipemenulistview),
 * compiled with the app, only the members the app calls.
 * SwipeMenu: the items of the menu shown when a row is swiped left.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
