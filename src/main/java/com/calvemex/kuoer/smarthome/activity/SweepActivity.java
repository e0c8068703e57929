/*
 * Takes a camera UID typed by the user and cleans it with StringUtil.spit. A 15-character result
 * goes to AddCameraActivity as the "uuid" extra, and any other length keeps the user here with a
 * toast.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.util.StringUtil;

/**
 * 按二维码添加摄像头：没有扫码库，由用户输入二维码上的 UID，交给 AddCameraActivity（"uuid"）。
 */
public class SweepActivity extends Activity {

	private static final int UUID_LENGTH = 15;   // 与 AddCameraTypeActivity 相同

	private EditText edtUuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sweep);
		edtUuid = (EditText) findViewById(R.id.activity_sweep_uid);

		findViewById(R.id.activity_sweep_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.activity_sweep_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 二维码内容可能带空格或 "-"，整理后再检查长度
				String uid = StringUtil.spit(edtUuid.getText().toString());
				// Only the length of the cleaned text is checked, not its characters.
				if (uid.length() == UUID_LENGTH) {
					Intent intent = new Intent(SweepActivity.this, AddCameraActivity.class);
					intent.putExtra("uuid", uid);
					startActivity(intent);
					// finish removes this screen, so Back from AddCameraActivity skips it.
					finish();
				} else {
					Toast.makeText(SweepActivity.this, "请输入" + UUID_LENGTH + "位正确的UID", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
