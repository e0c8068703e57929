/*
 * Shows a camera's SD card capacity, free space and recording state, and lets the user switch
 * recording on or off. onCreate registers this activity as BridgeService's SD card callback and
 * asks the camera for parameter group 7. callBackSDCardParams keeps only replies for this camera
 * and posts them to sdHandler, which updates the views. The callback is unregistered in onDestroy.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头的存储设置：读取 SD 卡容量、可用空间和是否录像，可开关 SD 卡录像。摄像头来自 "camerabean"。
 */
public class StoreActivity extends Activity implements BridgeService.SDCardInterface {

	/**
	 * The parameter group requested from PPPPGetSystemParams for the SD card values.
	 */
	private static final int PARAMS_SDCARD = 7;

	private CameraBean cameraBean;
	private TextView tvStatus;
	private TextView tvTotal;
	private TextView tvFree;
	private CheckBox cbRecord;

	/** arg1 总容量，arg2 可用空间，obj 是否录像 */
	private Handler sdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A total of 0 or less means no card. For example, arg1 0 shows 无SD卡 and keeps the
			// checkbox disabled.
			boolean hasCard = msg.arg1 > 0;
			// obj is built only in callBackSDCardParams, as a Boolean from record == 1.
			boolean record = (Boolean) msg.obj;
			tvStatus.setText("SD卡状态:" + (!hasCard ? "无SD卡" : record ? "正在录像" : "未录像"));
			tvTotal.setText("总容量:" + msg.arg1 + "MB");
			tvFree.setText("可用空间:" + msg.arg2 + "MB");
			cbRecord.setChecked(record);
			cbRecord.setEnabled(hasCard);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		cameraBean = getIntent().getParcelableExtra("camerabean");
		tvStatus = (TextView) findViewById(R.id.activity_store_status);
		tvTotal = (TextView) findViewById(R.id.activity_store_total);
		tvFree = (TextView) findViewById(R.id.activity_store_free);
		cbRecord = (CheckBox) findViewById(R.id.activity_store_record);

		tvStatus.setText(R.string.user_getparams);
		// 摄像头回报参数前不能操作
		cbRecord.setEnabled(false);
		findViewById(R.id.activity_store_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 只响应用户点击，回报参数时的 setChecked 不会再发给摄像头
		cbRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the box's new checked state as 1 or 0 for this camera.
				NativeCaller.PPPPSDRecordSetting(cameraBean.getDevice_id(), cbRecord.isChecked() ? 1 : 0);
			}
		});

		BridgeService.setSDCardInterface(this);
		// The request goes out only after the callback is registered, so a reply cannot arrive
		// before anyone listens.
		NativeCaller.PPPPGetSystemParams(cameraBean.getDevice_id(), PARAMS_SDCARD);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the callback so the service no longer calls into this finished activity.
		BridgeService.setSDCardInterface(null);
	}

	@Override
	public void callBackSDCardParams(String did, int total, int free, int record) {
		if (did.equals(cameraBean.getDevice_id())) {
			// Posting to sdHandler moves the view updates onto the thread that created the
			// activity, since the handler was built there without an explicit looper.
			sdHandler.obtainMessage(0, total, free, record == 1).sendToTarget();
		}
	}
}
