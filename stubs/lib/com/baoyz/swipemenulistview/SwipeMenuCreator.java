/*
 * A small stand-in for the outside library SwipeMenuListView (com.baoyz.swipemenulistview),
 * compiled with the app, only the members the app calls.
 * SwipeMenuCreator: fills the menu of each row the list builds.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
