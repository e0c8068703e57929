/*
 * Shows which Wi-Fi network a camera is on and lets the user send the camera a new network name
 * and password. onCreate reads the camera from the intent and registers this activity as
 * BridgeService's Wi-Fi listener. It then asks the native layer for the camera's Wi-Fi parameters.
 * Replies arrive in callBackWifiParams, are filtered by device id and passed to wifiHandler, which
 * updates the screen. The isSetting flag links the two uses: after Done is pressed, the next
 * report for this camera is taken as confirmation and the activity closes.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头的 Wi-Fi 设置：显示摄像头当前连接的 Wi-Fi，输入名称和密码后让摄像头改连。
 * 摄像头来自 "camerabean"。
 */
public class WifiSettingActivity extends Activity implements BridgeService.WifiInterface {

	/**
	 * Parameter group passed to PPPPGetSystemParams so that the reply is a Wi-Fi report.
	 */
	private static final int PARAMS_WIFI = 5;

	private CameraBean cameraBean;
	private TextView tvCurrent;
	private EditText etSsid;
	private EditText etPwd;
	private boolean isSetting = false;   // 已发出设置，等待摄像头回报

	/** obj 为摄像头当前的 Wi-Fi 名称 */
	private Handler wifiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The obj put into the message by callBackWifiParams is the reported ssid string.
			String ssid = (String) msg.obj;
			// An empty name is shown as a wired connection instead of a blank.
			tvCurrent.setText("当前网络:" + (ssid.isEmpty() ? "有线连接" : ssid));
			// While a setting is pending, the report is treated as success: the flag is reset, a
			// toast is shown and the screen closes.
			if (isSetting) {
				isSetting = false;
				Toast.makeText(WifiSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (etSsid.getText().length() == 0) {
				etSsid.setText(ssid);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_setting);
		cameraBean = getIntent().getParcelableExtra("camerabean");
		tvCurrent = (TextView) findViewById(R.id.activity_wifi_setting_current);
		etSsid = (EditText) findViewById(R.id.activity_wifi_setting_ssid);
		etPwd = (EditText) findViewById(R.id.activity_wifi_setting_pwd);
		tvCurrent.setText(R.string.user_getparams);

		findViewById(R.id.activity_wifi_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.activity_wifi_setting_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is trimmed; the password is sent exactly as typed, spaces
				// included.
				String ssid = etSsid.getText().toString().trim();
				if (ssid.isEmpty()) {
					Toast.makeText(WifiSettingActivity.this, "Wi-Fi名称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Set before the native call, so the report that follows is treated as the reply
				// to this setting.
				isSetting = true;
				NativeCaller.PPPPWifiSetting(cameraBean.getDevice_id(), ssid, etPwd.getText().toString());
			}
		});

		// Registered before the request on the next line, so the reply already has a listener.
		BridgeService.setWifiInterface(this);
		NativeCaller.PPPPGetSystemParams(cameraBean.getDevice_id(), PARAMS_WIFI);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the registration so that reports arriving after the activity is gone do not reach
		// it.
		BridgeService.setWifiInterface(null);
	}

	@Override
	public void callBackWifiParams(String did, String ssid) {
		// Reports can come for any camera; only those whose did matches this camera's id get
		// through.
		if (did.equals(cameraBean.getDevice_id())) {
			// The handler was created on the main thread, so the view update runs there whatever
			// thread delivered the callback.
			wifiHandler.obtainMessage(0, ssid).sendToTarget();
		}
	}
}
