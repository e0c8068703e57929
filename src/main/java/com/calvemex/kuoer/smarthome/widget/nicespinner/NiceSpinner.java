/*
 * A TextView that shows the chosen string and opens an anchored ListPopupWindow when tapped.
 * Picking a row sets the text, closes the popup and forwards the click to the listener as
 * onItemSelected.
 */
package com.calvemex.kuoer.smarthome.widget.nicespinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉选择框：显示当前项，点击弹出列表，选中后显示该项并回调监听
 * attachDataSource 后默认显示第一项，不回调
 */
public class NiceSpinner extends TextView {

	private final ListPopupWindow popup;
	private AdapterView.OnItemSelectedListener selectedListener;

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		popup = new ListPopupWindow(context);
		popup.setAnchorView(this);
		// In modal mode, touching outside dismisses the popup.
		popup.setModal(true);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setText((String) parent.getItemAtPosition(position));
				popup.dismiss();
				if (selectedListener != null) {
					// The adapter position is passed through unchanged, and onNothingSelected is
					// never called.
					selectedListener.onItemSelected(parent, view, position, id);
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.show();
			}
		});
	}

	/**
	 * data must hold at least one item; each call replaces the adapter.
	 */
	public void attachDataSource(List<String> data) {
		popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, data));
		// Shows the first item without calling the listener.
		setText(data.get(0));
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		selectedListener = listener;
	}
}
