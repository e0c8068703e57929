/*
 * A ListView with pull-to-refresh and load-more driven by two flags, refreshing and loading, which
 * callers clear with onRefreshComplete and onLoadComplete. Touch tracking shows the header and
 * fires onRefresh. Scroll state, checked against the footer row, fires onLoad. After each page the
 * caller reports its size through setResultSize, which decides whether more may be loaded.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。第0项是刷新头部，数据从第1项开始。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	/** 每页条数：上一页满页时才继续加载 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Raw pixels: the header appears past 60 and a refresh fires past 120.
	 */
	private static final int PULL_DISTANCE = 120;

	private final TextView header;
	private final TextView footer;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Starts true, so no load fires until setResultSize reports a full page.
	 */
	private boolean loadFull = true;
	/**
	 * -1 means the gesture did not start with the header row visible, so it cannot refresh.
	 */
	private float downY = -1;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = createTip(context);
		footer = createTip(context);
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private TextView createTip(Context context) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setPadding(0, 16, 0, 16);
		tip.setVisibility(View.GONE);
		return tip;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	/** 上一页返回的条数，不满一页说明已全部加载 */
	public void setResultSize(int size) {
		// e.g. 7 rows sets loadFull to true and stops loading, while 10 allows another load.
		loadFull = size < PAGE_SIZE;
		footer.setText(loadFull ? "已加载全部" : "上拉加载更多");
		// The footer stays hidden unless a load listener is already set, so call setOnLoadListener
		// first.
		footer.setVisibility(onLoadListener == null ? View.GONE : View.VISIBLE);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public void onLoadComplete() {
		loading = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing && ev.getY() - downY > PULL_DISTANCE / 2) {
				header.setText(ev.getY() - downY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
				header.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && !refreshing && ev.getY() - downY > PULL_DISTANCE) {
				refresh();
			} else if (!refreshing) {
				header.setVisibility(View.GONE);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void refresh() {
		if (onRefreshListener != null) {
			refreshing = true;
			header.setText("正在刷新…");
			header.setVisibility(View.VISIBLE);
			onRefreshListener.onRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && !loading && !loadFull
				&& getLastVisiblePosition() == getCount() - 1) {
			// Stays true until onLoadComplete, which blocks repeat loads while a page is pending.
			loading = true;
			footer.setText("正在加载…");
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
