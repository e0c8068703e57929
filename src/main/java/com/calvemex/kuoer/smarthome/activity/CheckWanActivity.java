/*
 * Shows a screen titled for changing Wi-Fi, with all of its setup in setNavigation: an orange
 * title bar, a back area that finishes the screen, and a next button that opens
 * BindGatewayActivity with the "wifi" extra set to "wifi". Unlike the gateway check screen, it
 * does not finish itself, so back returns here.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;

/**
 * 检查WAN口
 */
public class CheckWanActivity extends Activity {
	
	/*页面元素*/
	private TextView txt_title;
	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_wan);
		
		this.setNavigation();
		
	}
	
	/**
	 * 标题栏设置
	 */
	private void setNavigation() {
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
		
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckWanActivity.this.finish();
			}
		});
		
		txt_title = (TextView) findViewById(R.id.tv_activity_title);
		txt_title.setText("修改WIFI");
		
		// The button is looked up by the id from the gateway-state layout, so activity_check_wan
		// must contain a view with that id for the listener call to succeed.
		btn_next =  (Button) findViewById(R.id.btn_checkgatewaystate_next);
		btn_next.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CheckWanActivity.this, BindGatewayActivity.class);
				intent.putExtra("wifi", "wifi");
				startActivity(intent);
			}
		});
		
		
	}

	
}
