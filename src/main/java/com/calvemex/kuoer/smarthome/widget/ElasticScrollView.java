/*
 * A ScrollView whose only child is a vertical LinearLayout, with a zero-height header on top and
 * the content added after it. While the view is at the top, a downward drag grows the header. On
 * release, if the header has reached its full height and a listener is set, the refresh starts and
 * the header is held open until onRefreshComplete. All touch handling is skipped while refreshing.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新的ScrollView：内容通过 addChild 加入，顶部下拉超过头部高度后松手触发刷新，
 * 刷新结束调用 onRefreshComplete 收起头部
 */
public class ElasticScrollView extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * A ScrollView takes one direct child, so content must go in through addChild and never
	 * through addView.
	 */
	private final LinearLayout inner;
	private final TextView header;
	/**
	 * 50dp in pixels, e.g. 100 px at density 2.
	 */
	private final int headerHeight;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	/**
	 * -1 means the pull is not being tracked because the gesture began while scrolled down.
	 */
	private float startY = -1;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		inner.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addChild(View child) {
		inner.addView(child);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = getScrollY() == 0 ? ev.getY() : -1;
					break;
				case MotionEvent.ACTION_MOVE:
					// A drag that started lower down begins tracking once the view scrolls back to
					// the top.
					if (startY < 0 && getScrollY() == 0) {
						startY = ev.getY();
					}
					// Half the finger travel, with integer division, e.g. 230 px of drag gives
					// 115, which passes 100 and switches to release text.
					int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
					if (pull > 0) {
						setHeaderHeight(pull);
						header.setText(pull >= headerHeight ? "松开刷新" : "下拉刷新");
						// Consuming the move stops the ScrollView from scrolling while the header
						// is being pulled.
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					startY = -1;
					// The header's current height records how far the pull got, so there is no
					// separate flag.
					if (header.getLayoutParams().height >= headerHeight && refreshListener != null) {
						refreshing = true;
						setHeaderHeight(headerHeight);
						header.setText("正在刷新...");
						refreshListener.onRefresh();
					} else {
						setHeaderHeight(0);
					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		// The header's layout params are changed in place, so requestLayout is needed to resize
		// it.
		header.getLayoutParams().height = height;
		header.requestLayout();
	}
}
