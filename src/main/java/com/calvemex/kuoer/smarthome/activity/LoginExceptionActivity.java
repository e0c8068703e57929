/*
 * Shows a title and message taken from the launching intent. On confirm, it logs the user out and
 * restarts the app at the login screen.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;

/**
 * 账号在别处登录：提示后退出登录，回到登录界面
 */
public class LoginExceptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_push);
		((TextView) findViewById(R.id.tv_gateway_push_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_gateway_push_content)).setText(getIntent().getStringExtra("msg"));
		Button btnCertain = (Button) findViewById(R.id.btn_gateway_push_certain);
		btnCertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the islogin flag in the userinfo preferences. apply writes it to disk
				// asynchronously.
				getSharedPreferences("userinfo", MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				// MyPjsipService.app is a static field that may be null, so deinit is called only
				// when it is set.
				if (MyPjsipService.app != null) {
					MyPjsipService.app.deinit();
				}
				Intent intent = new Intent(LoginExceptionActivity.this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK empties the whole task, so Back from the login
				// screen cannot return to any earlier screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
}
