/*
 * Lets the user pick the fresh-air fan level with a radio group bound to one action id. The class
 * binds buttons to values through bindValues and maps each reported value back to a checked button
 * through check.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;

/**
 * 新风手动模式：手动选择风量（静音 / 标准 / 强力）。
 * 不带设备进入，取网关下第一个新风设备（类型 27）。
 */
public class NewWindManModeActivity extends DeviceControlActivity {

	private static final String ACTION_WIND = "20050d96-085e-11e6-920c-005056b543f6";
	private static final int DEVICE_TYPE_FRESH_AIR = 27;

	// 风量按钮与风量值（静音 4、标准 5、强力 6）一一对应
	private final int[] windIds = {R.id.rb_quiet_newWindManMode, R.id.rb_standard_newWindManMode, R.id.rb_strong_newWindManMode};
	/**
	 * Kept in the same order as windIds, so a button's index picks its value. For example, the
	 * standard button sends 5.
	 */
	private final int[] windValues = {4, 5, 6};

	private RadioGroup rgWind;

	public NewWindManModeActivity() {
		layoutId = R.layout.activity_new_wind_man_mode;
		titleId = R.string.h6_new_wind_man_mode;
		locationId = R.id.tv_location_newWindManMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No device came with the intent, so the first type-27 device is fetched, with
		// h6_new_wind_no_device as the message when none is found.
		if (deviceBean == null) {
			pullDevice(DEVICE_TYPE_FRESH_AIR, R.string.h6_new_wind_no_device);
		}
	}

	@Override
	protected void initView() {
		rgWind = (RadioGroup) findViewById(R.id.rg_wind_newWindManMode);
		bindValues(windIds, ACTION_WIND, windValues);
	}

	/**
	 * 位置处显示“名称.位置”
	 */
	@Override
	protected void onDevice() {
		super.onDevice();
		((TextView) findViewById(locationId)).setText(deviceBean.getName() + "." + deviceBean.getLocation());
	}

	@Override
	protected void showState(String actionId, String value) {
		if (actionId.equals(ACTION_WIND)) {
			// The reported value is parsed to an int and looked up in windValues to choose which
			// button to check.
			check(rgWind, windIds, windValues, Integer.parseInt(value));
		}
	}
}
