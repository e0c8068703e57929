/*
 * Holds the climate logic shared by its subclasses. Subclass constructors supply view ids, value
 * tables and the set-point range. initView wires the power switch, the mode and wind groups and
 * the plus and minus buttons to send commands. showState then shows reports for mode, wind, set
 * point and current temperature. The last reported running mode is remembered so the switch can
 * turn the unit back on in that mode.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.ZWAVE;

/**
 * 空调与采暖界面的共同部分：开关、模式、设定温度、风速（采暖没有）、当前温度
 */
public abstract class ClimateActivity extends DeviceControlActivity {

	private static final String ACTION_MODE = "26e4607b-0848-11e6-920c-005056b543f6";
	private static final String ACTION_SET_POINT = "1b036c3a-085e-11e6-920c-005056b543f6";
	private static final String ACTION_WIND = "20050d96-085e-11e6-920c-005056b543f6";
	private static final String ACTION_TEMPERATURE = "b1e9dd4f-a7b3-11e5-b360-b8975ab8b52a";

	// 控件 id，子类在构造方法里给出（没有风速时 windGroupId 为 0）
	protected int switchId, temperatureId, setPointId, minusId, plusId, modeGroupId, windGroupId;
	// 模式按钮与模式值、风速按钮与风速值一一对应
	protected int[] modeIds, modeValues, windIds = {}, windValues = {};
	// 设定温度范围和初值；开机时恢复上次的模式，lastMode 为初值
	protected int minSetPoint, maxSetPoint, setPoint, lastMode;
	// 当前模式（-1 未知）
	private int mode = -1;

	private ImageView ivSwitch;
	private TextView tvSetPoint, tvTemperature;
	private RadioGroup rgMode, rgWind;

	@Override
	protected void initView() {
		tvTemperature = (TextView) findViewById(temperatureId);
		tvSetPoint = (TextView) findViewById(setPointId);
		tvSetPoint.setText(setPoint + "℃");
		rgMode = (RadioGroup) findViewById(modeGroupId);
		if (windGroupId != 0) {
			rgWind = (RadioGroup) findViewById(windGroupId);
		}
		// 开关：关机时发上次的模式，开机时发关机
		ivSwitch = (ImageView) findViewById(switchId);
		ivSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The unit counts as running when mode is above AIR_SHUTDOWN. Clicking then sends
				// AIR_SHUTDOWN; otherwise the click sends lastMode to turn the unit on.
				send(ACTION_MODE, mode > ZWAVE.AIR_SHUTDOWN ? ZWAVE.AIR_SHUTDOWN : lastMode);
			}
		});
		bindValues(modeIds, ACTION_MODE, modeValues);
		bindValues(windIds, ACTION_WIND, windValues);
		findViewById(minusId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new value is computed from the local setPoint, which reports also overwrite.
				// For example, at 16 minus asks for 15, and changeSetPoint drops it.
				changeSetPoint(setPoint - 1);
			}
		});
		findViewById(plusId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSetPoint(setPoint + 1);
			}
		});
	}

	/**
	 * 设定温度加减，超出范围不发送
	 */
	private void changeSetPoint(int value) {
		// The display and the command change together only inside the range. Set points arriving
		// in reports are shown without a range check.
		if (value >= minSetPoint && value <= maxSetPoint) {
			setPoint = value;
			tvSetPoint.setText(setPoint + "℃");
			send(ACTION_SET_POINT, setPoint);
		}
	}

	@Override
	protected void showState(String actionId, String value) {
		switch (actionId) {
			case ACTION_MODE:
				mode = Integer.parseInt(value);
				// Only running modes are stored, so after a shutdown report lastMode still holds
				// the mode the switch will restore.
				if (mode > ZWAVE.AIR_SHUTDOWN) {
					lastMode = mode;
				}
				ivSwitch.setImageResource(mode > ZWAVE.AIR_SHUTDOWN ? R.drawable.switch_open : R.drawable.switch_close);
				check(rgMode, modeIds, modeValues, mode);
				break;
			case ACTION_WIND:
				// rgWind stays null when windGroupId is 0, so wind reports are ignored on screens
				// without a wind group.
				if (rgWind != null) {
					check(rgWind, windIds, windValues, Integer.parseInt(value));
				}
				break;
			case ACTION_SET_POINT:
				setPoint = Integer.parseInt(value);
				tvSetPoint.setText(setPoint + "℃");
				break;
			case ACTION_TEMPERATURE:
				// The temperature is shown exactly as received; unlike the other actions it is not
				// parsed as an integer.
				tvTemperature.setText(value + "℃");
				break;
		}
	}
}
