/*
 * Reads and edits a camera's motion alarm switch and sensitivity. onCreate disables both controls,
 * registers as BridgeService's alarm callback and requests parameter group 6. callBackAlarmParams
 * keeps only replies for this camera and posts them to alarmHandler, which fills in the controls
 * and enables them. Each checkbox tap, or the end of each seek-bar drag, sends both current values
 * together.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头的移动侦测报警设置：开关和灵敏度（1~10）。打开时向摄像头读取，改动后立即发给摄像头，
 * 以摄像头回报的值刷新界面。摄像头来自 "camerabean"。
 */
public class WarningAlarmActivity extends Activity implements BridgeService.AlarmInterface {

	/**
	 * The parameter group requested from PPPPGetSystemParams for the alarm values.
	 */
	private static final int PARAMS_ALARM = 6;

	private CameraBean cameraBean;
	private CheckBox cbArmed;
	private TextView tvSensitivity;
	private SeekBar sbSensitivity;

	/** arg1 开关，arg2 灵敏度 */
	private Handler alarmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cbArmed.setChecked(msg.arg1 == 1);
			// The seek bar counts from 0 while sensitivity counts from 1. For example, sensitivity
			// 7 sets progress 6.
			sbSensitivity.setProgress(msg.arg2 - 1);
			tvSensitivity.setText("灵敏度:" + msg.arg2);
			cbArmed.setEnabled(true);
			sbSensitivity.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning_alarm);
		cameraBean = getIntent().getParcelableExtra("camerabean");
		cbArmed = (CheckBox) findViewById(R.id.activity_warning_alarm_armed);
		tvSensitivity = (TextView) findViewById(R.id.activity_warning_alarm_sensitivity_text);
		sbSensitivity = (SeekBar) findViewById(R.id.activity_warning_alarm_sensitivity);

		findViewById(R.id.activity_warning_alarm_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Max 9 gives progress 0 to 9, which is sensitivity 1 to 10.
		sbSensitivity.setMax(9);
		tvSensitivity.setText(R.string.user_getparams);
		// 摄像头回报参数前不能操作
		cbArmed.setEnabled(false);
		sbSensitivity.setEnabled(false);
		cbArmed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		sbSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Updates only the label. This also fires when alarmHandler sets the progress, and
				// nothing is sent here.
				tvSensitivity.setText("灵敏度:" + (progress + 1));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends once per drag, at release, rather than on every progress step.
				send();
			}
		});

		BridgeService.setAlarmInterface(this);
		// The request goes out only after the callback is registered, so the reply has a listener.
		NativeCaller.PPPPGetSystemParams(cameraBean.getDevice_id(), PARAMS_ALARM);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the callback so the service no longer calls into this finished activity.
		BridgeService.setAlarmInterface(null);
	}

	private void send() {
		// Both values go out in every call, so changing one resends the other unchanged. For
		// example, progress 4 sends sensitivity 5.
		NativeCaller.PPPPAlarmSetting(cameraBean.getDevice_id(), cbArmed.isChecked() ? 1 : 0,
				sbSensitivity.getProgress() + 1);
	}

	@Override
	public void callBackAlarmParams(String did, int armed, int sensitivity) {
		if (did.equals(cameraBean.getDevice_id())) {
			// Posting to alarmHandler moves the view updates onto the thread that created the
			// activity.
			alarmHandler.obtainMessage(0, armed, sensitivity).sendToTarget();
		}
	}
}
