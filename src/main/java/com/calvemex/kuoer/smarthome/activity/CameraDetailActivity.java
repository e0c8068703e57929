/*
 * Shows the live connection state of one camera, which is passed in the intent as "camera_bean".
 * Each onResume reloads the camera from the database, registers this screen as the BridgeService
 * callback target, and starts a native connection on a new thread. Status callbacks are posted
 * through statusHandler to the main thread, where showStatus sets the text and enables or disables
 * the two buttons. onPause clears the callback target, so no updates reach the screen while it is
 * hidden.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.database.CameraDao;
import com.calvemex.kuoer.smarthome.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头详情：每次显示时连接摄像头，显示它的实时连接状态；在线时可进入设置（CameraSettingActivity）。
 * 摄像头来自 "camera_bean"。
 */
public class CameraDetailActivity extends Activity implements BridgeService.UserInterface {

	private CameraBean cameraBean;
	private TextView tvTitle;
	private TextView tvId;
	private TextView tvStatus;
	private Button btnReconnect;
	private Button btnSetting;

	/** obj 为设备 id，arg1 为状态 */
	private Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (cameraBean.getDevice_id().equals(msg.obj)) {
				showStatus(msg.arg1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_detail);
		cameraBean = getIntent().getParcelableExtra("camera_bean");
		tvTitle = (TextView) findViewById(R.id.activity_camera_detail_title);
		tvId = (TextView) findViewById(R.id.activity_camera_detail_id);
		tvStatus = (TextView) findViewById(R.id.activity_camera_detail_status);
		btnReconnect = (Button) findViewById(R.id.activity_camera_detail_reconnect);
		btnSetting = (Button) findViewById(R.id.activity_camera_detail_setting);

		findViewById(R.id.activity_camera_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnReconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraDetailActivity.this, CameraSettingActivity.class);
				intent.putExtra("camera_bean", cameraBean);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置页可能改了名称或密码，从数据库重新读取
		CameraBean saved = CameraDao.getInstance(this).select("camera_id", cameraBean.getDevice_id());
		// If no stored row is found, the returned bean's id is null and the passed bean stays in
		// use. Otherwise the stored bean replaces it and takes over the status already shown.
		if (saved.getDevice_id() != null) {
			saved.setDevicestatus(cameraBean.getDevicestatus());
			cameraBean = saved;
		}
		tvTitle.setText(cameraBean.getDeviceName());
		tvId.setText("UID:" + cameraBean.getDevice_id());
		// The screen is registered before connect, so callbacks from this connection attempt reach
		// it.
		BridgeService.setUserInterface(this);
		connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BridgeService.setUserInterface(null);
	}

	/** 与列表页相同的方式连接，状态从回调返回 */
	private void connect() {
		// The status is reset to connecting first, which also disables both buttons until a
		// callback reports a result.
		showStatus(0);
		NativeCaller.Init();
		final String did = cameraBean.getDevice_id();
		final String pwd = cameraBean.getDevicePwd();
		// StartPPPP runs on its own thread to keep the UI thread free. Each reconnect click starts
		// another such thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NativeCaller.StartPPPP(did, "admin", pwd, 10, "");
			}
		}).start();
	}

	private void showStatus(int status) {
		cameraBean.setDevicestatus(status);
		String text;
		switch (status) {
		case 0:
		case 1:
			text = "正在连接";
			break;
		case 2:
			text = "在线";
			break;
		case 3:
			text = "连接失败";
			break;
		case 4:
			text = "连接已断开";
			break;
		case 5:
			text = "无效UID";
			break;
		case 6:
			text = "不在线";
			break;
		case 7:
			text = "连接超时";
			break;
		case 8:
			text = "密码错误";
			break;
		default:
			text = "未知状态";
			break;
		}
		tvStatus.setText("状态:" + text);
		// Settings open only when the status is 2 (online). Reconnect is enabled for every status
		// above 2, which includes failures and unknown codes above 8.
		btnSetting.setEnabled(status == 2);
		btnReconnect.setEnabled(status > 2);
	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
		// 类型 0 为连接状态
		if (type == 0) {
			// param goes into arg1 and did into obj, which is the layout statusHandler reads.
			statusHandler.obtainMessage(0, param, 0, did).sendToTarget();
		}
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3,
			String pwd3) {
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
	}
}
