/*
 * Hosts Main2Fragment plus menu entries that open the other feature screens. onCreate adds the
 * fragment, makes this activity the click listener of every entry, and then replays any push saved
 * in CustomApplication. The user-manage and gateway-setting entries are started for a result, so a
 * change there can close this screen. Pressing Back twice within two seconds stops MyPjsipService
 * and kills the process.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.fragment.Main2Fragment;
import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;
import com.calvemex.kuoer.smarthome.application.CustomApplication;

/**
 * 主界面：承载首页 Main2Fragment，并提供到网关设置、用户、设备管理等界面的入口
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Request codes that tell the user-manage result (1) from the gateway-setting result (2) in
	 * onActivityResult.
	 */
	private static final int REQUEST_GATEWAY = 1;
	private static final int REQUEST_SETTING = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores Main2Fragment itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, new Main2Fragment()).commit();
		}
		int[] entries = { R.id.tv_main_gateway_setting, R.id.tv_main_user_manage, R.id.tv_main_device_manage,
				R.id.tv_main_light_list, R.id.tv_main_energy_list, R.id.tv_main_camera_list,
				R.id.tv_main_message_center, R.id.tv_main_log_record, R.id.tv_main_alarm_record, R.id.tv_main_about_us };
		// Every id in entries must exist in activity_main, or findViewById returns null here.
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}
		replayPush();
	}

	/** 推送通知打开应用时，与网关列表界面一样处理保存的推送 */
	private void replayPush() {
		// CustomApplication.flag marks a pending push. It is cleared before the push is used, so
		// the push opens at most once even if onCreate runs again.
		if (!CustomApplication.flag) {
			return;
		}
		CustomApplication.flag = false;
		String msgType = CustomApplication.bundle.getString("msgType");
		if (TextUtils.isEmpty(msgType)) {
			return;
		}
		// msgType "3" opens AdActivity and "6" opens GatewayPushActivity. Any other non-empty
		// value opens DialogAlarmActivity, and each gets the whole saved bundle as extras.
		Intent intent = new Intent(this, msgType.equals("3") ? AdActivity.class
				: msgType.equals("6") ? GatewayPushActivity.class : DialogAlarmActivity.class);
		intent.putExtras(CustomApplication.bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_gateway_setting:
			startActivityForResult(new Intent(this, GatewaySettingActivity.class), REQUEST_SETTING);
			break;
		case R.id.tv_main_user_manage:
			startActivityForResult(new Intent(this, UserManageActitvity.class), REQUEST_GATEWAY);
			break;
		case R.id.tv_main_device_manage:
			startActivity(new Intent(this, DeviceManageActivity.class));
			break;
		case R.id.tv_main_light_list:
			startActivity(new Intent(this, LightListActivity.class));
			break;
		case R.id.tv_main_energy_list:
			startActivity(new Intent(this, EnergyListActivity.class));
			break;
		case R.id.tv_main_camera_list:
			startActivity(new Intent(this, CameraListActivity.class));
			break;
		case R.id.tv_main_message_center:
			startActivity(new Intent(this, MessageCenterActivity.class));
			break;
		case R.id.tv_main_log_record:
			startActivity(new Intent(this, LogRecordActivity.class));
			break;
		case R.id.tv_main_alarm_record:
			startActivity(new Intent(this, AlarmRecordActivity.class));
			break;
		case R.id.tv_main_about_us:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		}
	}

	private long firstTime = 0;

	/** 两秒内连按两次返回键退出程序 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// firstTime starts at 0, so the first press always shows the toast. For example,
			// presses at t and t+1500 ms exit, while presses at t and t+2500 ms only restart the
			// two-second window.
			if (System.currentTimeMillis() - firstTime > 2000) {
				Toast.makeText(getApplicationContext(), R.string.welcom_reclick_back, Toast.LENGTH_SHORT).show();
				firstTime = System.currentTimeMillis();
			} else {
				// Exit path: deinit the static app object if it exists, stop the service, then
				// kill this process.
				if (MyPjsipService.app != null) {
					MyPjsipService.app.deinit();
				}
				stopService(new Intent(this, MyPjsipService.class));
				getApplication().onTerminate();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// Back is consumed in both branches, so the default handler never finishes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 网关已解绑、已切换或用户已退出：回到网关列表（网关设置界面自己打开网关列表或空网关界面） */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave this screen open.
		if (requestCode == REQUEST_GATEWAY && resultCode == RESULT_OK) {
			startActivity(new Intent(this, GatewayFinderActivity.class));
			finish();
		} else if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
			finish();
		}
	}
}
