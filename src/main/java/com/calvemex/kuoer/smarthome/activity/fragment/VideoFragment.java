/*
 * Camera settings page for brightness and contrast, built in code as two labelled 0 to 255
 * sliders. When the view is created it registers itself with BridgeService and asks the camera for
 * its picture parameters. The SDK answers through callBackCameraParams, which hands the values to
 * the main thread to move both sliders. Releasing a slider sends its value to the camera, and
 * onDestroyView drops the registration.
 */
package com.calvemex.kuoer.smarthome.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.service.BridgeService;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头设置的“视频”页：调节亮度和对比度。打开时向摄像头读取画面参数，
 * 拖动后发给摄像头；摄像头回报的参数（包括重置后的）刷新到界面上。
 */
public class VideoFragment extends Fragment implements BridgeService.CameraParamsInterface {

	private static final int PARAMS_CAMERA = 3;        // 读画面参数
	private static final int CONTROL_BRIGHTNESS = 1;   // 与 CameraSettingActivity 重置时用的参数一致
	private static final int CONTROL_CONTRAST = 2;

	private CameraBean cameraBean;
	private TextView tvBrightness;
	private TextView tvContrast;
	private SeekBar sbBrightness;
	private SeekBar sbContrast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The camera is read from the arguments under the key cameraBean, so the fragment must be
		// created with that argument set.
		cameraBean = (CameraBean) getArguments().getParcelable("cameraBean");
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		root.setPadding(padding, padding, padding, padding);
		tvBrightness = new TextView(getActivity());
		sbBrightness = addSeekBar(root, tvBrightness, CONTROL_BRIGHTNESS);
		tvContrast = new TextView(getActivity());
		sbContrast = addSeekBar(root, tvContrast, CONTROL_CONTRAST);

		// Registering before sending the request ensures a fast answer still finds a listener.
		BridgeService.setCameraParamsInterface(this);
		NativeCaller.PPPPGetSystemParams(cameraBean.getDevice_id(), PARAMS_CAMERA);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BridgeService.setCameraParamsInterface(null);
	}

	/** 一行：标题（带当前值）和 0~255 的滑条，松手时把值发给摄像头 */
	private SeekBar addSeekBar(LinearLayout root, final TextView label, final int param) {
		SeekBar seekBar = new SeekBar(getActivity());
		seekBar.setMax(255);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This runs for user drags and also for setProgress from paramsHandler, so the
				// label follows camera reports too; only onStopTrackingTouch sends a value to the
				// camera.
				showValue(label, param, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				NativeCaller.PPPPCameraControl(cameraBean.getDevice_id(), param, seekBar.getProgress());
			}
		});
		showValue(label, param, 0);
		root.addView(label);
		root.addView(seekBar);
		return seekBar;
	}

	private void showValue(TextView label, int param, int value) {
		// Any param other than CONTROL_BRIGHTNESS is labelled as contrast.
		label.setText((param == CONTROL_BRIGHTNESS ? "亮度:" : "对比度:") + value);
	}

	private Handler paramsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 is brightness and arg2 is contrast, the order in which callBackCameraParams
			// packs them into the message.
			sbBrightness.setProgress(msg.arg1);
			sbContrast.setProgress(msg.arg2);
		}
	};

	/** SDK 线程回调，转到主线程刷新 */
	@Override
	public void callBackCameraParams(String did, int brightness, int contrast) {
		// Reports for any other camera are ignored.
		if (did.equals(cameraBean.getDevice_id())) {
			paramsHandler.obtainMessage(0, brightness, contrast).sendToTarget();
		}
	}
}
