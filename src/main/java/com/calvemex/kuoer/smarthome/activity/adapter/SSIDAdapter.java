/*
 * Shows Wi-Fi scan results as plain TextViews built in code, not inflated from a layout. Each bind
 * sets padding, the SSID, black text and a background. Only the row at selectedItem gets the
 * highlight colour, and setSelectedItem takes effect on the next refresh.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wi-Fi 列表，选中的一项高亮
 */
public class SSIDAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<ScanResult> list;
	/**
	 * -1 matches no position, so nothing is highlighted at first.
	 */
	private int selectedItem = -1;

	public SSIDAdapter(Context context, ArrayList<ScanResult> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectedItem(int position) {
		selectedItem = position;
	}

	@Override
	public int getCount() {
		// The list must be non-null; there is no null check here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView; otherwise a new one is made.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setPadding(24, 24, 24, 24);
		tv.setText(list.get(position).SSID);
		tv.setTextColor(Color.BLACK);
		// Set in both cases, so a recycled view loses an earlier highlight.
		tv.setBackgroundColor(position == selectedItem ? Color.rgb(0xFF, 0xE0, 0xB2) : Color.TRANSPARENT);
		return tv;
	}
}
