/*
 * A small stand-in for the outside library DragSortListView (com.mobeta.android.dslv),
 * compiled with the app, only the members the app calls.
 * DragSortListView: a ListView whose rows can be dragged (through its DragSortController) to a new
 * place; the dragged row floats under the finger and the drop listener gets the from/to item
 * indexes (header rows not counted), which the app uses to reorder its data.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface DragSortListener extends DropListener {
		void drag(int from, int to);

		void remove(int which);
	}

	private DragSortController floatViewManager;
	private boolean dragEnabled;
	private DropListener dropListener;
	private int dragFrom = -1, dragOver;
	private View dragRow;
	private Bitmap floatBitmap;
	private int floatY, touchOffset;
	private final Paint floatPaint = new Paint();

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		floatPaint.setAlpha(180);
	}

	public void setFloatViewManager(DragSortController manager) {
		floatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	/** 拿起 position 行（列表位置，含头部） */
	boolean startDrag(int position, int y) {
		dragRow = getChildAt(position - getFirstVisiblePosition());
		floatBitmap = floatViewManager.createFloatBitmap(dragRow);
		touchOffset = y - dragRow.getTop();
		floatY = y;
		dragFrom = dragOver = position - getHeaderViewsCount();
		dragRow.setVisibility(INVISIBLE);
		invalidate();
		return true;
	}

	void dragTo(int y) {
		floatY = y;
		int over = itemAt(y);
		if (over != dragOver && dropListener instanceof DragSortListener) {
			((DragSortListener) dropListener).drag(dragOver, over);
		}
		dragOver = over;
		invalidate();
	}

	void stopDrag(int y) {
		int from = dragFrom;
		int to = itemAt(y);
		dragRow.setVisibility(VISIBLE);
		dragRow = null;
		floatBitmap = null;
		dragFrom = -1;
		invalidate();
		if (dropListener != null) {
			dropListener.drop(from, to);
		}
	}

	/** 手指所在的数据项下标（不含头部），超出范围取首/末项 */
	private int itemAt(int y) {
		int position = getLastVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				position = getFirstVisiblePosition() + i;
				break;
			}
		}
		int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		return Math.max(0, Math.min(count - 1, position - getHeaderViewsCount()));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatBitmap != null) {
			canvas.drawBitmap(floatBitmap, 0, floatY - touchOffset, floatPaint);
		}
	}
}
