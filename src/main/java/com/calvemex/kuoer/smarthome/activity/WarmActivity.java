/*
 * Configures ClimateActivity for a heater: its view ids, the heat and auto modes, and the
 * set-point limits.
 */
package com.calvemex.kuoer.smarthome.activity;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.ZWAVE;

/**
 * 采暖界面：开关、模式（加热 / 自动）、设定温度
 */
public class WarmActivity extends ClimateActivity {

	public WarmActivity() {
		layoutId = R.layout.activity_warm;
		locationId = R.id.tv_location_warm;
		timingId = R.id.ll_timing_warm;
		logId = R.id.ll_logcat_warm;
		switchId = R.id.iv_switch_warm;
		temperatureId = R.id.tv_temperature_warm;
		setPointId = R.id.tv_setPoint_warm;
		minusId = R.id.btn_minus_warm;
		plusId = R.id.btn_plus_warm;
		modeGroupId = R.id.rg_mode_warm;
		modeIds = new int[] {R.id.rb_heat_warm, R.id.rb_auto_warm};
		// Matches modeIds by index, so the first button is heat and the second is auto.
		modeValues = new int[] {ZWAVE.AIR_HEAT, ZWAVE.AIR_AUTO};
		// The set point is bounded from 5 to 35 and starts at 20, and heat is the initial
		// lastMode.
		minSetPoint = 5;
		maxSetPoint = 35;
		setPoint = 20;
		lastMode = ZWAVE.AIR_HEAT;
	}
}
