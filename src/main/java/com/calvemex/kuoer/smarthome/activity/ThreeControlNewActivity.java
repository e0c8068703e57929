/*
 * Drives a three-button controller: left, pause and right each send one fixed value. showState
 * turns reports from either action into a single state text.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.view.View;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.ZWAVE;

/**
 * 三路控制器界面：左转、暂停、右转
 */
public class ThreeControlNewActivity extends DeviceControlActivity {

	// 左转 "0" / 右转 "1" 走开关动作，暂停 "-1" 走位置动作
	private static final String ACTION_TURN = "c30da48a-a7b2-11e5-b360-b8975ab8b52a";
	private static final String ACTION_PAUSE = "8321dc5c-a7b3-11e5-b360-b8975ab8b52a";

	/**
	 * This one label shows the latest direction or pause report.
	 */
	private TextView tvState;

	public ThreeControlNewActivity() {
		layoutId = R.layout.activity_three_control_new;
		locationId = R.id.tv_location_threeControl;
		timingId = R.id.ll_timing_threeControl;
		logId = R.id.ll_logcat_threeControl;
	}

	@Override
	protected void initView() {
		tvState = (TextView) findViewById(R.id.tv_state_threeControl);
		// Left and right share ACTION_TURN, so the value alone tells the device which way to turn.
		bindButton(R.id.btn_left_threeControl, ACTION_TURN, ZWAVE.OFF);
		bindButton(R.id.btn_pause_threeControl, ACTION_PAUSE, ZWAVE.PAUSE);
		bindButton(R.id.btn_right_threeControl, ACTION_TURN, ZWAVE.ON);
	}

	/**
	 * 按钮发送固定的值，发送后 3 秒内不能再点
	 */
	private void bindButton(int id, final String actionId, final int value) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sendOnce receives the button itself as well as the action and value.
				sendOnce(v, actionId, value);
			}
		});
	}

	@Override
	protected void showState(String actionId, String value) {
		if (actionId.equals(ACTION_TURN)) {
			// Other values on ACTION_TURN leave the text unchanged.
			if (value.equals("0")) {
				tvState.setText(R.string.h6_three_control_left);
			} else if (value.equals("1")) {
				tvState.setText(R.string.h6_three_control_right);
			}
		} else if (actionId.equals(ACTION_PAUSE) && value.equals("-1")) {
			tvState.setText(R.string.h6_three_control_pause);
		}
	}
}
