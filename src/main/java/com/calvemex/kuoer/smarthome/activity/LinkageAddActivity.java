/*
 * Asks for a new linkage's name and moves on to LinkageCreateActivity. Tapping the name row opens
 * AddLinkageNameActivity for a result, and onActivityResult copies the returned name into the
 * field. Next passes the trimmed name along and finishes this screen, so Back from the next screen
 * skips it.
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

public class LinkageAddActivity extends Activity {
	/**
	 * Tags the name request so onActivityResult can tell its reply apart.
	 */
	private static final int REQUEST_LINK_NAME = 1;
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvComplete;
	private LinearLayout ll_add_linkage;
	private TextView tvName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_add);
		initNavigation();
	}

	private void initNavigation() {
		ivBack = (ImageView) findViewById(R.id.iv_back_menuText);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
		tvTitle.setText(R.string.linkage_edit);
		tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
		tvComplete.setText("下一步");
		tvName = (TextView) findViewById(R.id.tv_linkage_add);
		tvComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LinkageAddActivity.this, LinkageCreateActivity.class);
				
				// The trimmed text is checked, so a name of only spaces is treated as empty.
				if(tvName.getText().toString().trim().equals("")){
					Toast.makeText(getApplication(), "请输入联动名称", Toast.LENGTH_SHORT).show();
				}else{
					intent.putExtra(Constants.EXTRA_LINKAGE_NAME, tvName.getText().toString().trim());
					startActivity(intent);
					finish();
				}
			}
		});
		ll_add_linkage = (LinearLayout) findViewById(R.id.ll_linkage_add);
		ll_add_linkage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LinkageAddActivity.this,
						AddLinkageNameActivity.class);
				startActivityForResult(intent, REQUEST_LINK_NAME);
			}
		});

	}

	/**
	 * Only a matching request code with RESULT_OK replaces the name. A cancelled picker keeps the
	 * current text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LINK_NAME && resultCode == RESULT_OK) {
			String name = data
					.getStringExtra(Constants.EXTRA_LINKAGE_NAME);
			tvName.setText(name);
		}
	}

}
