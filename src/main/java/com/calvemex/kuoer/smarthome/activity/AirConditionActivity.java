/*
 * Configures the shared climate screen for an air conditioner. It fills in the layout, view ids,
 * value tables and set-point range that ClimateActivity reads, and adds no behavior of its own.
 */
package com.calvemex.kuoer.smarthome.activity;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.ZWAVE;

/**
 * 空调界面：开关、模式、设定温度、风速（红外空调控制器 AirConditionControlActivity 沿用本界面）
 */
public class AirConditionActivity extends ClimateActivity {

	public AirConditionActivity() {
		layoutId = R.layout.activity_air_condition;
		locationId = R.id.tv_location_airCondition;
		timingId = R.id.ll_timing_airCondition;
		logId = R.id.ll_logcat_airCondition;
		switchId = R.id.iv_switch_airCondition;
		temperatureId = R.id.tv_temperature_airCondition;
		setPointId = R.id.tv_setPoint_airCondition;
		minusId = R.id.btn_minus_airCondition;
		plusId = R.id.btn_plus_airCondition;
		modeGroupId = R.id.rg_mode_airCondition;
		// modeIds and modeValues pair up by index: heat, cool, fan, auto. Both arrays must keep
		// the same order and length, and the same holds for windIds and windValues.
		modeIds = new int[] {R.id.rb_heat_airCondition, R.id.rb_cool_airCondition, R.id.rb_fan_airCondition, R.id.rb_auto_airCondition};
		modeValues = new int[] {ZWAVE.AIR_HEAT, ZWAVE.AIR_REFRIGERATION, ZWAVE.AIR_FAN, ZWAVE.AIR_AUTO};
		windGroupId = R.id.rg_wind_airCondition;
		windIds = new int[] {R.id.rb_low_airCondition, R.id.rb_medium_airCondition, R.id.rb_high_airCondition};
		windValues = new int[] {ZWAVE.AIR_FAN_LOW, ZWAVE.AIR_FAN_MEDIUM, ZWAVE.AIR_FAN_HIGH};
		// The plus and minus buttons stay within 16 to 30. Starting from 26, four taps of plus
		// give 27, 28, 29 and 30, and the fifth tap is ignored.
		minSetPoint = 16;
		maxSetPoint = 30;
		setPoint = 26;
		lastMode = ZWAVE.AIR_AUTO;
	}
}
