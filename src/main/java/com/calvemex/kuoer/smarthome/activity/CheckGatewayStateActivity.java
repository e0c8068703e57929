/*
 * Shows the add-gateway screen: an orange title bar whose back area closes the screen, and a pair
 * of wired and wireless option rows that act as a two-way toggle through the selected state of
 * each row, icon and label. The next button opens BindGatewayActivity with the "wifi" extra set to
 * "bind" and then finishes this screen. onCreate must set the content view before setNavigation
 * and initView look up their views.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;

/**
 * 检查网关安装状态
 */
public class CheckGatewayStateActivity extends Activity {

	/*页面元素*/
	private TextView txt_title;
	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private Button btn_next;
	private LinearLayout llWired;
	private ImageView ivWired;
	private TextView tvWired;
	private LinearLayout llWireless;
	private ImageView ivWireless;
	private TextView tvWireless;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_gateway_state);
		this.setNavigation();
		this.initView();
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
				CheckGatewayStateActivity.this.finish();
			}
		});
		txt_title = (TextView) findViewById(R.id.tv_activity_title);
		txt_title.setText("添加网关");
	}

	/**
	 * 页面元素初始化
	 */
	private void initView() {
		btn_next = (Button) findViewById(R.id.btn_checkgatewaystate_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// CheckWanActivity opens the same target with "wifi" set to "wifi", so this value
				// is what separates the two ways into the binding screen.
				intent.putExtra("wifi", "bind");
				intent.setClass(getApplicationContext(),BindGatewayActivity.class);
				startActivity(intent);
				// Finishing drops this screen from the back stack, so going back from the binding
				// screen does not return here.
				CheckGatewayStateActivity.this.finish();
			}
		});
		llWired = (LinearLayout) findViewById(R.id.ll_wired_checkGatewayState);
		// The listener also touches the icon, label and wireless fields that are assigned further
		// down; this works because it only runs on a later click, after initView has assigned all
		// six fields.
		llWired.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llWired.setSelected(true);
				ivWired.setSelected(true);
				tvWired.setSelected(true);
				llWireless.setSelected(false);
				ivWireless.setSelected(false);
				tvWireless.setSelected(false);
			}
		});
		ivWired = (ImageView) findViewById(R.id.iv_wired_checkGatewayState);
		tvWired = (TextView) findViewById(R.id.tv_wired_checkGatewayState);
		llWireless = (LinearLayout) findViewById(R.id.ll_wireless_checkGatewayState);
		llWireless.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llWired.setSelected(false);
				ivWired.setSelected(false);
				tvWired.setSelected(false);
				llWireless.setSelected(true);
				ivWireless.setSelected(true);
				tvWireless.setSelected(true);
			}
		});
		ivWireless = (ImageView) findViewById(R.id.iv_wireless_checkGatewayState);
		tvWireless = (TextView) findViewById(R.id.tv_wireless_checkGatewayState);
		// Wired starts out selected so one option is marked from the start; the wireless views
		// keep the default unselected state until tapped.
		llWired.setSelected(true);
		ivWired.setSelected(true);
		tvWired.setSelected(true);
	}

}
