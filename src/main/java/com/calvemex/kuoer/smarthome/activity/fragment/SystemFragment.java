/*
 * Shows the details of one camera and opens its settings screens. initView reads the camera from
 * the fragment arguments, updateView draws it, and initClick passes it as the "camerabean" extra
 * to each activity it starts. Only the camera-info screen is started for a result.
 * onActivityResult takes the bean it returns, if there is one, and posts message 0 so that
 * changerHandler redraws the name.
 */
package com.calvemex.kuoer.smarthome.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.CameraInfoPreviewActivity;
import com.calvemex.kuoer.smarthome.activity.ChangeCameraInfoActivity;
import com.calvemex.kuoer.smarthome.activity.PassWordSettingActivity;
import com.calvemex.kuoer.smarthome.activity.StoreActivity;
import com.calvemex.kuoer.smarthome.activity.WarningAlarmActivity;
import com.calvemex.kuoer.smarthome.activity.WifiSettingActivity;
import com.calvemex.kuoer.smarthome.bean.CameraBean;

/**
 * Lint is told to accept the extra constructor. The framework rebuilds fragments with the
 * no-argument one, which is why initView still takes the camera from the arguments.
 */
@SuppressLint("ValidFragment")
public class SystemFragment extends Fragment {
	
	private RelativeLayout rlWifiSet;
	private RelativeLayout rlStoreSet;
	private RelativeLayout rlPwdSet;
	private RelativeLayout rlWarnSet;
	private TextView tvDeviceName;
	private ImageView ivImage;
	private TextView tvDeviceId;	
	private TextView tvDeviceStatus;
	private TextView tvDeviceMac;
	private TextView tvRemark;
	private View view;
	private RelativeLayout rlCameraInfo;
	/**
	 * Replaced in initView by the arguments' bean, and again by any bean returned from the
	 * camera-info screen; each click sends whichever bean is current.
	 */
	private CameraBean cameraBean;
	/**
	 * Set to true once a result has come back to this fragment.
	 */
	private boolean isChanged =false;
	private  RelativeLayout rlPicAndVideo;
	public SystemFragment() {
	}

	public SystemFragment(CameraBean cameraBean) {
		super();
		this.cameraBean = cameraBean;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false: container only supplies layout params, and the fragment manager
		// adds the view itself.
		view = inflater.inflate(R.layout.fragment_system, container, false);
		initView();
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initView() {
		// Overwrites any bean from the constructor. The arguments must hold a parcelable under
		// "cameraBean" (capital B), unlike the lowercase "camerabean" extra used for the
		// activities; otherwise updateView has no bean to read.
		cameraBean = (CameraBean) getArguments().getParcelable("cameraBean");
		rlWifiSet = (RelativeLayout) view.findViewById(R.id.rl_fragment_system_wifi);
		rlStoreSet = (RelativeLayout) view.findViewById(R.id.rl_fragment_system_store);
		rlPwdSet = (RelativeLayout) view.findViewById(R.id.rl_fragment_system_pass);
		rlWarnSet = (RelativeLayout) view.findViewById(R.id.rl_fragment_system_warning);
		ivImage = (ImageView) view.findViewById(R.id.fragment_system_device_image);
		tvDeviceName = (TextView) view.findViewById(R.id.fragment_system_device_name);
		tvDeviceId = (TextView) view.findViewById(R.id.fragment_system_device_id);
		tvDeviceStatus = (TextView) view.findViewById(R.id.fragment_system_device_status);
		tvDeviceMac = (TextView) view.findViewById(R.id.fragment_system_device_mac);
		tvRemark = (TextView) view.findViewById(R.id.fragment_system_device_remark);
		rlCameraInfo=(RelativeLayout) view.findViewById(R.id.fragment_system_device_info);
		rlPicAndVideo=(RelativeLayout)view.findViewById(R.id.rl_fragment_system_pic_and_video);
		// The views must be found before updateView fills them and before initClick attaches
		// listeners.
		updateView();
		initClick();
	}

	private void updateView() {
		tvDeviceName.setText(cameraBean.getDeviceName());
		tvDeviceId.setText(cameraBean.getDevice_id());
		tvDeviceMac.setText(cameraBean.getDeviceMac());
		tvRemark.setText("描述:"+cameraBean.getRemark());
		// Only status 2 shows online; 0, 1, 3 or any other code shows offline.
		switch (cameraBean.getDevicestatus()) {
		case 2:
			tvDeviceStatus.setText("状态:在线");
			break;

		default:
			tvDeviceStatus.setText("状态:不在线");
			break;
		}
		
	}

	private void initClick() {
		rlWifiSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WifiSettingActivity.class);
				intent.putExtra("camerabean", cameraBean);
				startActivity(intent);
			}
		});
		
		rlStoreSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StoreActivity.class);
				intent.putExtra("camerabean", cameraBean);
				startActivity(intent);
			}
		});
		
		rlPwdSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PassWordSettingActivity.class);
				intent.putExtra("camerabean", cameraBean);
				startActivity(intent);
			}
		});
		
		rlWarnSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WarningAlarmActivity.class);
				intent.putExtra("camerabean", cameraBean);
				startActivity(intent);
			}
		});
		rlCameraInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ChangeCameraInfoActivity.class);
				intent.putExtra("camerabean", cameraBean);
				// Request code 1 is what onActivityResult checks before it accepts a returned
				// bean.
				startActivityForResult(intent, 1);
			}
		});
		rlPicAndVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CameraInfoPreviewActivity.class);
				intent.putExtra("camerabean", cameraBean);
				startActivity(intent);
			}
		});
	}
	/**
	 * Message 0 marks the change and redraws only the name; the id, MAC, remark and status keep
	 * their earlier text. Other codes are ignored.
	 */
	private Handler changerHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 switch (msg.what) {
			case 0:
				isChanged= true;
				tvDeviceName.setText(cameraBean.getDeviceName());
				break;
			}
		}
	};	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The bean is replaced only for request 1 with a non-null "camerabean" extra; a screen
		// that returns no data keeps the current bean.
		if (requestCode == 1 && data!=null && data.getParcelableExtra("camerabean") != null) {
			cameraBean = (CameraBean) data.getParcelableExtra("camerabean");
		}
		// Posted on every result, so the name is redrawn and isChanged is set even when the bean
		// was kept.
		changerHandler.sendEmptyMessage(0);	
	}
}
