package com.calvemex.kuoer.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;

/**
 * 红外空调控制器：控制与空调界面相同（模式、设定温度、风速），另可配置空调的红外码
 */
public class AirConditionControlActivity extends AirConditionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 配置IR码：选择空调品牌和型号
		findViewById(R.id.ll_irCode_airConditionControl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AirConditionControlActivity.this, AirIrCodeNewActivity.class);
				intent.putExtra(Constants.EXTRA_DEVICE_BEAN, deviceBean);
				startActivity(intent);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_air_condition_control;
	}
}
