/*
 * First page of the add-device flow: it tells the user to prepare the device, then asks the
 * hosting activity to switch to the second page. The view is built once in onCreate and handed
 * back by onCreateView, so its state survives when the pager destroys and recreates the page's
 * view. The header's back button just closes the activity.
 */
package com.calvemex.kuoer.smarthome.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.AddDeviceStartActivity;

/**
 * 添加设备第一步，提示准备设备，下一步进入移除（第二步）
 */
public class AddDeviceStep1Fragment extends Fragment {

	private View mView;
	private Button nextButton;
	private LinearLayout llNavigation;
	private LinearLayout llBack;
	private TextView tvTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 同第二到四步：视图在 onCreate 里只建一次，重建时先从旧的父布局上取下
		ViewGroup parent = (ViewGroup) mView.getParent();
		// A reused view may still be attached to the container it had before, and a view with a
		// parent cannot be added again. It is freed by clearing that whole container.
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_device_step1, null);
		((TextView) mView.findViewById(R.id.tv_tip_add_device_step1)).setText(R.string.add_device_step1_tip);
		nextButton = (Button) mView.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddDeviceStartActivity activity = (AddDeviceStartActivity) getActivity();
				// Paging goes through the activity's handler, so this cast requires the fragment
				// to be hosted by AddDeviceStartActivity.
				activity.getHandlerChangePager().sendEmptyMessage(AddDeviceStartActivity.CHANGE_FRAGMENT2);
			}
		});
		initNavigation(mView);
	}

	private void initNavigation(View view) {
		llNavigation = (LinearLayout) view.findViewById(R.id.layout_navigation_add_device_step1);
		llBack = (LinearLayout) view.findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) view.findViewById(R.id.tv_activity_title);
		llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		tvTitle.setText(R.string.adddevice);
		// 还没有向网关发任何命令，直接退出
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
}
