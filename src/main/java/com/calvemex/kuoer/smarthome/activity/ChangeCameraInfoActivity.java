/*
 * Renames a camera. The CameraBean arrives under "camerabean", and its name fills the text field.
 * Done with a changed name writes the new name to the camera table on a worker thread. On a
 * successful update the worker signals the main-thread handler, which closes the progress dialog,
 * returns the bean with result code 1, copies the name to SystemValue.deviceName and finishes. An
 * unchanged name just closes the screen.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.bean.SystemValue;
import com.calvemex.kuoer.smarthome.database.DBHelper;

import java.sql.SQLException;

public class ChangeCameraInfoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = ChangeCameraInfoActivity.class.getSimpleName();
	private ImageView ivBack;
	private TextView tvDone;
	private ImageView ivImageView;
	private ImageView ivClear;
	private EditText etDeviceName;
	private DBHelper dbHelper;
	private ProgressDialog dialog;
	private CameraBean cameraBean;
	
	
	private Thread updateThread;
	
	 @SuppressLint("LongLogTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_change_camera_info);
	        Intent intent = getIntent();
	        if(intent!=null){
	        	cameraBean = intent.getParcelableExtra("camerabean");
	        	if(cameraBean==null){
	        		Log.e(TAG, "camerabean is null !");
	        	}

	        }else{
	        	Log.e(TAG, "intent is null !!");
	        }
	        initView();
	        initClick();
	 }
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the field is reset to the bean's stored name whenever the
		// screen returns to the foreground.
		etDeviceName.setText(cameraBean.getDeviceName());
	}
	 
	private void initClick() {
		ivBack.setOnClickListener(this);
		tvDone.setOnClickListener(this);
		ivClear.setOnClickListener(this);
	}
	 
	private void initView() {
		dbHelper = DBHelper.getInstance(this);
		ivBack = (ImageView) findViewById(R.id.activity_change_camera_info_image);
		tvDone = (TextView) findViewById(R.id.activity_change_camera_info_done);
		ivImageView = (ImageView) findViewById(R.id.activity_change_camera_info_imageview);
		ivClear = (ImageView) findViewById(R.id.activity_change_camera_info_clear);
		etDeviceName = (EditText) findViewById(R.id.activity_change_camera_info_edittext);
	}
	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_change_camera_info_done:
			// Comparing with the stored name skips the database write when nothing changed.
			if(etDeviceName.getText().toString().equals(cameraBean.getDeviceName())){
				finish();
			}else{
				
				String newName = etDeviceName.getText().toString();
				done(cameraBean, newName);
			}
			break;
		case R.id.activity_change_camera_info_image:
			finish();
			break;
		case R.id.activity_change_camera_info_clear:
			etDeviceName.setText("");
			break;
		}
		 
	}
	
	/**
	 * The bean is changed in place on the worker thread before the update, so the handler later
	 * returns the same object with its new name.
	 */
	private void done(final CameraBean cameraBean,final String str){
		dialog = new ProgressDialog(this);
		dialog.setMessage("修改中...");
		dialog.setProgress(0);
		dialog.show();
		updateThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// An empty field stores the fixed default camera name instead of a blank one.
					if(str.isEmpty()){
						cameraBean.setDeviceName("网络摄像机");
					}else{
						cameraBean.setDeviceName(str);
					}
					dbHelper.getMyCameraDao().update(cameraBean);
					// Message 0 is sent only after the update returns without an exception. The
					// dialog and activity are handled on the handler's main thread, not here.
					updateHnadler.sendEmptyMessage(0);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		updateThread.start();
	}
	
	/**
	 * Created with the activity on the main thread, so its work runs on the UI thread; 0 is the
	 * only code handled.
	 */
	private Handler updateHnadler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				dialog.cancel();
				Intent intent = new Intent();
				intent.putExtra("camerabean", cameraBean);
				// Result code 1 with the updated bean lets the caller refresh its own copy.
				setResult(1, intent);
				SystemValue.deviceName = cameraBean.getDeviceName();
				finish();
				break;
		}
	 };
	};
}
