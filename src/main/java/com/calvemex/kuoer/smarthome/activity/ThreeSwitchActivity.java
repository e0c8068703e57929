/*
 * Reuses RoadSwitchActivity with its own layout and view ids, adding a third channel.
 */
package com.calvemex.kuoer.smarthome.activity;

import com.calvemex.kuoer.smarthome.R;

/**
 * 三路开关界面：两路开关多一路
 */
public class ThreeSwitchActivity extends RoadSwitchActivity {

	public ThreeSwitchActivity() {
		layoutId = R.layout.activity_three_switch;
		locationId = R.id.tv_location_threeSwitch;
		timingId = R.id.ll_timing_threeSwitch;
		logId = R.id.ll_logcat_threeSwitch;
		// This runs after the parent constructor, so initView builds three channels. Three ids
		// match the three entries in ACTION_IDS.
		switchIds = new int[] {R.id.iv_one_threeSwitch, R.id.iv_two_threeSwitch, R.id.iv_three_threeSwitch};
	}
}
