/*
 * Prefills the phone's current Wi-Fi name into the name field. On Next, it passes the name and the
 * typed password to NativeCaller.StartWifiConfig and moves to AddByInternetActivity. A name that
 * is empty after trimming stops with a toast, while the password may be empty.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;

import vstc2.nativecaller.NativeCaller;

/**
 * 新摄像头配网：把手机当前 Wi-Fi 的名称和输入的密码发给等待配网的摄像头，
 * 然后进入局域网搜索（AddByInternetActivity）添加它。
 */
public class WifiSetActivity extends Activity {

	private EditText etSsid;
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_set);
		etSsid = (EditText) findViewById(R.id.activity_wifi_set_ssid);
		etPwd = (EditText) findViewById(R.id.activity_wifi_set_pwd);

		// 系统给出的名称带引号，取不到时为 "<unknown ssid>"
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = wifiManager.getConnectionInfo().getSSID();
		// Only a quoted name is unquoted and filled in. For example, "Home" in quotes becomes
		// Home, and any other value leaves the field empty. The length check stops a lone quote
		// from matching both ends.
		if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
			etSsid.setText(ssid.substring(1, ssid.length() - 1));
		}

		findViewById(R.id.activity_wifi_set_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.activity_wifi_set_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, but the password is sent exactly as typed.
				String ssid = etSsid.getText().toString().trim();
				if (ssid.isEmpty()) {
					Toast.makeText(WifiSetActivity.this, "Wi-Fi名称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				NativeCaller.StartWifiConfig(ssid, etPwd.getText().toString());
				startActivity(new Intent(WifiSetActivity.this, AddByInternetActivity.class));
				// finish drops this screen, so Back from the search screen skips it.
				finish();
			}
		});
	}
}
