/*
 * A small stand-in for the outside library SwipeMenuListView (com.baoyz.swipemenulistview),
 * compiled with the app, only the members the app calls.
 * SwipeMenuListView: a ListView whose rows slide left under the finger to show the menu that the
 * SwipeMenuCreator built for them; tapping a menu item closes the row and calls the listener with
 * the row position and the item index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private final int touchSlop;
	private SwipeRow touchRow, openRow;
	private float downX, downY;
	private int startScroll;
	private boolean swiping, scrolling;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				scrolling = false;
				View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
				touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
				if (openRow != null && openRow != touchRow) {
					openRow.scrollTo(0, 0);
					openRow = null;
				}
				startScroll = touchRow == null ? 0 : touchRow.getScrollX();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (!swiping && !scrolling && touchRow != null && touchRow.menuWidth > 0) {
					if (Math.abs(ev.getY() - downY) > touchSlop) {
						scrolling = true;
					} else if (Math.abs(dx) > touchSlop) {
						// 横向滑动：取消列表自己的按下/点击
						swiping = true;
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
				if (swiping) {
					touchRow.scrollTo((int) Math.max(0, Math.min(touchRow.menuWidth, startScroll - dx)), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// Releasing a swipe snaps the row instantly: fully open past half the menu
					// width, otherwise shut. The library instead scrolls the row smoothly and also
					// opens it on a fast fling.
					boolean open = touchRow.getScrollX() > touchRow.menuWidth / 2;
					touchRow.scrollTo(open ? touchRow.menuWidth : 0, 0);
					openRow = open ? touchRow : null;
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 一行：左边是原来的行视图，右边是菜单，横向滚动露出菜单 */
	private class SwipeRow extends ViewGroup {
		View content;
		final LinearLayout bar;
		int position;
		int menuWidth;

		SwipeRow(View content) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			final SwipeMenu menu = new SwipeMenu();
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			bar = new LinearLayout(getContext());
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				ImageView view = new ImageView(getContext());
				view.setBackground(item.background);
				if (item.icon != 0) {
					view.setImageResource(item.icon);
				}
				view.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scrollTo(0, 0);
						openRow = null;
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				bar.addView(view, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(content);
			addView(bar);
		}

		void setContent(View view) {
			removeView(content);
			content = view;
			addView(view, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			int height = content.getMeasuredHeight();
			bar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			menuWidth = bar.getMeasuredWidth();
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, b - t);
			bar.layout(width, 0, width + menuWidth, b - t);
		}
	}

	/** 包装调用方的适配器：每行套上 SwipeRow，数据变化照常通知 */
	private class MenuAdapter extends BaseAdapter {
		final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row = (SwipeRow) convertView;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null) {
				row = new SwipeRow(content);
			} else if (row.content != content) {
				row.setContent(content);
			}
			if (row == openRow) {
				openRow = null;
			}
			row.scrollTo(0, 0);
			row.position = position;
			return row;
		}
	}
}
