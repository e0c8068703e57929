/*
 * Reuses the air-conditioner screen with its own layout, without a timing entry, and with an extra
 * row that opens the IR code picker for the current device.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.os.Bundle;

import com.calvemex.kuoer.smarthome.R;

/**
 * 红外空调控制器：控制与空调界面相同（模式、设定温度、风速），没有定时，另可配置空调的红外码
 */
public class AirConditionControlActivity extends AirConditionActivity {

	public AirConditionControlActivity() {
		layoutId = R.layout.activity_air_condition_control;
		// The superclass constructor has already run, so these assignments replace its layout and
		// timing id before onCreate reads them. A timing id of 0 makes link skip the entry.
		timingId = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 配置IR码：选择空调品牌和型号
		link(R.id.ll_irCode_airConditionControl, AirIrCodeNewActivity.class);
	}
}
