/*
 * A small stand-in for the outside library DragSortListView (com.mobeta.android.dslv),
 * compiled with the app, only the members the app calls.
 * DragSortController: the list's touch listener; a touch on a row's drag handle picks the row up,
 * moving the finger drags it, lifting drops it. It also makes the floating image of the row.
 */
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class DragSortController implements View.OnTouchListener {

	/** 手指按下拖动把手即开始拖动 */
	public static final int ON_DOWN = 0;

	private final DragSortListView listView;
	private int dragHandleId;
	private boolean sortEnabled;
	private int dragInitMode = ON_DOWN;
	private boolean dragging;

	public DragSortController(DragSortListView listView) {
		this.listView = listView;
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (sortEnabled && dragInitMode == ON_DOWN && listView.isDragEnabled()) {
					int position = listView.pointToPosition((int) ev.getX(), y);
					if (position >= listView.getHeaderViewsCount() && onHandle(position, ev)) {
						dragging = listView.startDrag(position, y);
					}
				}
				return dragging;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					listView.dragTo(y);
				}
				return dragging;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					listView.stopDrag(y);
					return true;
				}
				break;
		}
		return false;
	}

	/** 触点是否落在该行可见的拖动把手上 */
	private boolean onHandle(int position, MotionEvent ev) {
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(dragHandleId);
		if (handle == null || !handle.isShown()) {
			return false;
		}
		Rect r = new Rect();
		handle.getHitRect(r);
		// 把手坐标换算到行内
		for (View p = (View) handle.getParent(); p != row; p = (View) p.getParent()) {
			r.offset(p.getLeft(), p.getTop());
		}
		return r.contains((int) ev.getX() - row.getLeft(), (int) ev.getY() - row.getTop());
	}

	/** 拖动时跟随手指的行图像 */
	Bitmap createFloatBitmap(View row) {
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		return bitmap;
	}
}
