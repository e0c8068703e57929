/*
 * Configures the shared device-type list screen with the health layout, device type 26 and
 * ScalesActivity as the screen to open.
 */
package com.calvemex.kuoer.smarthome.activity;

import com.calvemex.kuoer.smarthome.R;

/**
 * 健康界面：网关下的体重秤（类型 26），点击进入体重秤界面
 */
public class HealthActivity extends DeviceTypeListActivity {

	public HealthActivity() {
		super(R.layout.activity_health, R.id.lv_health, R.string.h6_health_title, 26, ScalesActivity.class);
	}
}
