/*
 * Searches the local network for cameras through the native search. Each device reported back is
 * collected into a list, without duplicate MACs. After a fixed delay it either opens
 * AddCameraListActivity with the list or shows a refresh button. Results arrive through
 * callBackSearchResultData because onCreate registers this activity with BridgeService. onResume
 * clears the list and starts a new round. onPause stops the search and drops the pending
 * end-of-round message.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.util.LogUitl;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.service.BridgeService;

import java.util.ArrayList;

import vstc2.nativecaller.NativeCaller;

public class AddByInternetActivity extends Activity implements
		BridgeService.AddCameraInterface
{

	private ImageView ivBack;
	private ImageView ivWifi;
	private ImageView ivRefresh;
	/**
	 * The what value of the delayed message that ends a search round; removeMessages uses it to
	 * cancel a pending round.
	 */
	private final int SEARCH = 10;
	private ArrayList<CameraBean> cameraBeans = new ArrayList<CameraBean>();
	private static String TAG = "AddByInternetActivity ";
	/**
	 * 3000 ms after a search starts, the round ends and the collected results are evaluated.
	 */
	private static final int SEARCH_DELAY = 3 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_by_internet);
		initView();
		BridgeService.setAddCameraInterface(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		cameraBeans.clear();
		startSearch();

	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Any message ends the round, because the handler does not check what.
			searchResultProcessor();
		};
	};

	private void searchResultProcessor()
	{
		// The native search is stopped before the list is read.
		NativeCaller.StopSearch();
		if (cameraBeans.size() > 0)
		{
			Intent intent = new Intent(this, AddCameraListActivity.class);
			intent.putParcelableArrayListExtra("camera_beans", cameraBeans);
			startActivity(intent);
			// Finishing here means back from the list screen does not return to this search
			// screen.
			finish();
		} else
		{
			ivWifi.setVisibility(View.GONE);
			ivRefresh.setVisibility(View.VISIBLE);
			Toast.makeText(this, "没有搜索到设备，请稍后或刷新再试！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Removing the pending message keeps a paused screen from ending the round and starting
		// the list activity later.
		handler.removeMessages(SEARCH);
		NativeCaller.StopSearch();
	}

	@Override
	protected void onDestroy()
	{
		handler.removeMessages(SEARCH);
		super.onDestroy();
	}

	private void initView()
	{
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivWifi = (ImageView) findViewById(R.id.iv_wifi);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);

		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddByInternetActivity.this.finish();
			}
		});

		ivRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ivRefresh.setVisibility(View.GONE);
				ivWifi.setVisibility(View.VISIBLE);
				startSearch();
			}
		});
	}

	// 搜索设备
	private void startSearch()
	{
		// StartSearch runs on a worker thread, but the delayed message goes to the handler created
		// with the activity. searchResultProcessor therefore runs on that handler's thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				LogUitl.println(TAG, "startSearch");
				NativeCaller.StartSearch();
				handler.sendEmptyMessageDelayed(SEARCH, SEARCH_DELAY);
			}
		}).start();
	}

	/**
	 * Each result becomes a CameraBean with the fixed password below, status -1 and an empty
	 * remark. cameraType, IP address and port are not kept.
	 */
	@Override
	public void callBackSearchResultData(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port)
	{
		Log.i(TAG, "ready to add camera ：" + strDeviceID);
		final CameraBean cameraBean = new CameraBean();
		cameraBean.setDeviceName(strName);
		cameraBean.setDeviceMac(strMac);
		cameraBean.setRemark("");
		cameraBean.setDevicePwd("888888");
		cameraBean.setDevicestatus(-1);
		cameraBean.setDevice_id(strDeviceID);
		// A device is kept only on its first report. The same MAC reported twice gives one entry.
		if (!isContained(strMac))
		{
			cameraBeans.add(cameraBean);
		}
	}

	/**
	 * @function 去重，判断mac地址是否存在
	 * @param mac
	 * @return 存在？true:false
	 */
	private boolean isContained(String mac)
	{
		for (int i = 0; i < cameraBeans.size(); i++)
		{
			// Linear scan with String.equals, so MACs must match exactly, including letter case.
			if (cameraBeans.get(i).getDeviceMac().equals(mac))
			{
				return true;
			}
		}
		return false;
	}
}
