/*
 * Form for adding a camera by hand. The device ID is prefilled from the "uuid" intent extra after
 * StringUtil.spit, and the user types the name and password. Confirm checks that all three fields
 * are non-empty, saves to CameraDao unless the ID already exists, and finishes. Cancel just
 * finishes.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.util.LogUitl;
import com.calvemex.kuoer.smarthome.activity.util.StringUtil;
import com.calvemex.kuoer.smarthome.activity.util.WifiUtil;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.database.CameraDao;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;

public class AddCameraActivity extends Activity {

	private final String TAG = "AddCameraDetailActivity ";
	private WaitingDialog waitingDialog;
	private EditText edtDeviceName;
	private EditText edtDeviceUUID;
	private EditText edtDevicePwd;
	private Button btnConform;
	private Button btnCancel;
	public static final int FLAG_SWEEP_ACTIVITY = 1;
	public static final int FLAG_LAN_SEARCH_ACTIVITY = 2;
	public static final int FLAG_WIFI_CONFIG_ACTIVITY = 3;

	private String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_camera);
		uuid = StringUtil.spit(getIntent().getStringExtra("uuid"));
		initView();
	}

	private void initView() {
		edtDeviceName = (EditText) findViewById(R.id.edt_camera_name);
		edtDeviceUUID = (EditText) findViewById(R.id.edt_camera_id);
		edtDevicePwd = (EditText) findViewById(R.id.edt_camera_pwd);

		btnConform = (Button) findViewById(R.id.btn_conform);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		// 初始化uuid ,密码，名称在页面进行手动编辑
		edtDeviceUUID.setText(uuid);

		waitingDialog = WaitingDialog.getInstance(this);

		btnConform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invalidate();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddCameraActivity.this.finish();
			}
		});

	}

	// 验证参数是否合理
	private void invalidate() {
		// length counts characters, so a field holding only a space passes. For example, " " has
		// length 1.
		boolean isUnNull = edtDeviceName.getText().length() > 0
				&& edtDeviceUUID.getText().length() > 0
				&& edtDevicePwd.getText().length() > 0;
		if (isUnNull) {
			LogUitl.println(TAG + "invalidate", "param is unNull and "
					+ "deviceName = " + edtDeviceName.getText().toString());
			// Status -1, an empty remark and the MAC reported by WifiUtil for this context are
			// stored with the typed fields.
			saveCameraInfo(edtDeviceUUID.getText().toString(), edtDeviceName
					.getText().toString(), edtDevicePwd.getText().toString(),
					-1, "",WifiUtil.getInstance(this).getMac());
			// The screen finishes after every save attempt, including when the camera already
			// exists; the toast from saveCameraInfo tells the two cases apart.
			AddCameraActivity.this.finish();
		} else {
			Toast.makeText(this, "设备名称、UID或密码不能输入为空", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void saveCameraInfo(String cameraId, String cameraName,
			String cameraPwd, int cameraStatus, String remark,String cameraMac) {
		CameraBean cameraBean = new CameraBean();
		cameraBean.setDevice_id(cameraId);
		cameraBean.setDeviceName(cameraName);
		cameraBean.setDevicePwd(cameraPwd);
		cameraBean.setDevicestatus(cameraStatus);
		cameraBean.setRemark(remark);
		cameraBean.setDeviceMac(cameraMac);
		//将数据保存在本地数据库中
		boolean flag = CameraDao.getInstance(this).isExists("camera_id",
				cameraId);
		if (!flag) {
			CameraDao.getInstance(this).insert(cameraBean);
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "该摄像机已添加", Toast.LENGTH_SHORT).show();
		}
	}

}
