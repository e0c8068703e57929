/*
 * Collects a scene name before moving on to AddRobotActivity. Tapping the name row opens
 * AddRobotNameActivity for a result, and onActivityResult copies the returned name into tvName.
 * The "next" text in the title bar reads tvName and either shows a prompt when it is empty or
 * passes the trimmed name as EXTRA_ROBOT_NAME and finishes.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;

public class CreateRobotActivity extends Activity {
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvComplete;
	private LinearLayout ll_create_robot;
	private TextView tvName;
	/**
	 * Request code that onActivityResult matches to recognise the reply from the name-entry
	 * screen.
	 */
	private static final int REQUEST_ROBOT_NAME=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_robot);
		initNavigation();
	}

	private void initNavigation() {
		ivBack=(ImageView) findViewById(R.id.iv_back_menuText);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle=(TextView) findViewById(R.id.tv_title_menuText);
		tvTitle.setText("创建场景");
		tvComplete=(TextView) findViewById(R.id.tv_complete_menuText);
		tvComplete.setText("下一步");
		tvName=(TextView) findViewById(R.id.tv_create_robot);
		tvComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CreateRobotActivity.this,AddRobotActivity.class);
				// The empty check uses the untrimmed text while the extra is trimmed, so a name of
				// only spaces passes this check and is sent as an empty string.
				if(tvName.getText().toString().equals("")){
					Toast.makeText(getApplication(), "请输入场景名称", Toast.LENGTH_SHORT).show();
				}else{
					intent.putExtra(Constants.EXTRA_ROBOT_NAME, tvName.getText().toString().trim());
					startActivity(intent);
					finish();
				}
			}
		});
		
		ll_create_robot=(LinearLayout) findViewById(R.id.ll_create_robot);
		ll_create_robot.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(CreateRobotActivity.this,AddRobotNameActivity.class);
				startActivityForResult(intent, REQUEST_ROBOT_NAME);
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to REQUEST_ROBOT_NAME changes the label, so a cancelled name
		// entry keeps the earlier name.
		if(requestCode==REQUEST_ROBOT_NAME&&resultCode==RESULT_OK){
			String name = data.getStringExtra(Constants.EXTRA_ROBOT_NAME);
			tvName.setText(name);
		}
	}
}
