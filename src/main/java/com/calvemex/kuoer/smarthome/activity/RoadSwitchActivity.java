/*
 * Controls a multi-channel switch, with one image per channel, on top of DeviceControlActivity.
 * switchIds sets the number of channels, and ThreeSwitchActivity replaces it with three ids.
 * initView sizes the view and state arrays from switchIds, and each tap sends the opposite of that
 * channel's last reported state. showState updates the state and the image from reports.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.view.View;
import android.widget.ImageView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.ZWAVE;

/**
 * 两路开关界面：每一路一个开关（三路开关 ThreeSwitchActivity 多一路）
 */
public class RoadSwitchActivity extends DeviceControlActivity {

	// 第一、二、三路的动作 id，与开关控件依次对应
	private static final String[] ACTION_IDS = {"026b01d5-2b81-11e6-920c-005056b543f6", "3d524b6c-2b81-11e6-920c-005056b543f6", "59c6fb42-2b81-11e6-920c-005056b543f6"};
	/**
	 * This field is protected so a subclass constructor can replace it before initView runs. It
	 * must not hold more ids than ACTION_IDS has entries, since a channel index picks its action
	 * from ACTION_IDS.
	 */
	protected int[] switchIds = {R.id.iv_one_roadSwitch, R.id.iv_two_roadSwitch};

	private ImageView[] ivSwitches;
	/**
	 * The last reported on/off value per channel. Every channel starts off until a report arrives.
	 */
	private boolean[] states;

	public RoadSwitchActivity() {
		layoutId = R.layout.activity_road_switch;
		locationId = R.id.tv_location_roadSwitch;
		timingId = R.id.ll_timing_roadSwitch;
		logId = R.id.ll_logcat_roadSwitch;
	}

	@Override
	protected void initView() {
		ivSwitches = new ImageView[switchIds.length];
		states = new boolean[switchIds.length];
		for (int i = 0; i < switchIds.length; i++) {
			// A final copy of i, so each listener keeps its own channel index.
			final int channel = i;
			ivSwitches[i] = (ImageView) findViewById(switchIds[i]);
			ivSwitches[i].setImageResource(R.drawable.switch_close);
			// 状态只随上报改变；发送后 3 秒内不能再点
			ivSwitches[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends ZWAVE.OFF when the channel was last reported on and ZWAVE.ON
					// otherwise, through sendOnce with the tapped view.
					sendOnce(v, ACTION_IDS[channel], states[channel] ? ZWAVE.OFF : ZWAVE.ON);
				}
			});
		}
	}

	/**
	 * "0" 关、"1" 开
	 */
	@Override
	protected void showState(String actionId, String value) {
		for (int i = 0; i < switchIds.length; i++) {
			// Values other than "0" and "1" leave both the state and the image unchanged.
			if (ACTION_IDS[i].equals(actionId) && (value.equals("0") || value.equals("1"))) {
				states[i] = value.equals("1");
				ivSwitches[i].setImageResource(states[i] ? R.drawable.switch_open : R.drawable.switch_close);
			}
		}
	}
}
