/*
 * Configures the shared device-type list screen with the heating layout, device type 25 and
 * WarmActivity as the screen to open.
 */
package com.calvemex.kuoer.smarthome.activity;

import com.calvemex.kuoer.smarthome.R;

/**
 * 供暖列表界面：网关下的采暖设备（类型 25），点击进入采暖界面
 */
public class WarmListActivity extends DeviceTypeListActivity {

	public WarmListActivity() {
		super(R.layout.activity_warm_list, R.id.lv_warmList, R.string.h6_warm_list, 25, WarmActivity.class);
	}
}
