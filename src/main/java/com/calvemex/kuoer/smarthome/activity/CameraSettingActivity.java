/*
 * Camera settings screen that shows one of two fragments in the frameLayout container, a system
 * tab and a video tab, chosen through a radio group. The camera bean read from the launching
 * intent under "camera_bean" is handed to each fragment as its "cameraBean" argument. The reset
 * action is only visible on the video tab. After a confirmation dialog it sends two native
 * camera-control commands and raises the shared SystemValue.isReset flag, which isReset() reports.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.fragment.SystemFragment;
import com.calvemex.kuoer.smarthome.activity.fragment.VideoFragment;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.bean.SystemValue;

import vstc2.nativecaller.NativeCaller;

public class CameraSettingActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "CameraSettingActivity";
	private TextView tvBack;
	private TextView tvReset;
	private RadioGroup radioGroup;
	private RadioButton radioButtonSystem;
	private RadioButton radioButtonVideo;
	
	private FragmentManager fm;
	private FragmentTransaction fragmentTransaction;
	private SystemFragment systemFragment;
	private VideoFragment videoFragment;
	private CameraBean cameraBean;
	
	/**
	 * Set together with the static SystemValue.isReset flag when a reset is confirmed.
	 */
	private boolean isReset = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_setting);
		Intent intent = getIntent();
		// A missing intent or extra is only logged; the screen is still built with cameraBean left
		// null.
		if(intent!=null){
			cameraBean = intent.getParcelableExtra("camera_bean");
			if(cameraBean!=null){
				Log.d(TAG, "camerabean is not null!");
			}else{
				Log.e(TAG, "camerabean is null!!!");
			}
		}else{
			Log.e(TAG, "intent is null!!");
		}
		
		initView();
	}
	private void initView(){
		tvBack = (TextView) findViewById(R.id.activity_camera_setting_back);
		tvReset = (TextView) findViewById(R.id.activity_camera_setting_resetting);
		radioGroup = (RadioGroup) findViewById(R.id.activity_camera_set_radiogroup);
		radioButtonSystem = (RadioButton) findViewById(R.id.activity_camera_set_radiobutton_system);
		radioButtonVideo = (RadioButton) findViewById(R.id.activity_camera_set_radiobutton_video);
		// The system fragment is prepared here so setDefaultFragment can show it at once;
		// onCheckedChanged reuses this instance instead of building a new one.
		systemFragment = new SystemFragment();
		systemFragment.onAttach(this);
		Bundle bundleSystem = new Bundle();
		bundleSystem.putParcelable("cameraBean", cameraBean);
		systemFragment.setArguments(bundleSystem);
		// Listeners are wired before setDefaultFragment, so checking the system button there runs
		// onCheckedChanged if it was not already checked, which colours the tabs and hides the
		// reset button.
		initClick();
		setDefaultFragment();
	}
	
	/**
	 * Marks the system tab and puts its fragment in the container with replace, so any fragment
	 * already there is removed.
	 */
	private void setDefaultFragment(){
		radioButtonSystem.setChecked(true);
		fm = getFragmentManager();
		fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.frameLayout, systemFragment);
		fragmentTransaction.commit();
	}
	
	private void initClick(){
		tvReset.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_camera_setting_back:
			finish();
			break;
		case R.id.activity_camera_setting_resetting:
			// The reset runs only from the positive button; the negative button just closes the
			// dialog.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			 dialog.setTitle("确认重置")
			 .setMessage("确认重置所有设置么?")
			 .setPositiveButton("确认",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					defaultVideoParams();
					dialog.dismiss();
				}	 
			 })
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.create().show();
			break;
		}
		
	}
	
	/**
	 * Sends two control commands to the device by id with the fixed parameter pairs (1, 0) and (2,
	 * 128), then records the reset both locally and in SystemValue. cameraBean must be non-null
	 * here.
	 */
	private void defaultVideoParams(){
		NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), 1, 0);
		NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), 2, 128);
		isReset = true;
		SystemValue.isReset = true;
	}
	
	/**
	 * Answers from the static SystemValue flag, not the instance field, so a reset made through
	 * any instance of this screen counts.
	 */
	public boolean isReset(){
		return SystemValue.isReset;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab change starts a fresh transaction, because a FragmentTransaction can be
		// committed only once.
		fm = getFragmentManager();
		fragmentTransaction = fm.beginTransaction();
		switch(checkedId){
		case R.id.activity_camera_set_radiobutton_system:
			radioButtonSystem.setBackgroundColor(Color.RED);
			radioButtonVideo.setBackgroundColor(Color.WHITE);
			// Fragments are created lazily and kept, so switching tabs back and forth reuses the
			// same instances and their arguments.
			if(systemFragment == null){
				systemFragment = new SystemFragment();
				systemFragment.onAttach(this);
				Bundle bundleSystem = new Bundle();
				bundleSystem.putParcelable("cameraBean", cameraBean);
				systemFragment.setArguments(bundleSystem);
			}
			fragmentTransaction.replace(R.id.frameLayout, systemFragment);
			// Reset is hidden and made unclickable on the system tab, and shown and made clickable
			// again on the video tab.
			tvReset.setVisibility(View.INVISIBLE);
			tvReset.setClickable(false);
			fragmentTransaction.commit();
			break;
		case R.id.activity_camera_set_radiobutton_video:
			radioButtonVideo.setBackgroundColor(Color.RED);
			radioButtonSystem.setBackgroundColor(Color.WHITE);
			if(videoFragment == null){
				videoFragment = new VideoFragment();
				videoFragment.onAttach(this);
				Bundle bundleVideo = new Bundle();
				bundleVideo.putParcelable("cameraBean", cameraBean);
				videoFragment.setArguments(bundleVideo);
			}
			
			fragmentTransaction.replace(R.id.frameLayout, videoFragment);
			tvReset.setVisibility(View.VISIBLE);
			tvReset.setClickable(true);
			fragmentTransaction.commit();
			break;
		}
		
	}
}
