/*
 * About screen that shows the installed version name and opens the company web page, the feedback
 * page and the dialer, and copies an account name to the clipboard. It also checks for a newer
 * version. A click shows the waiting dialog and pullData fetches JSON over HTTP. Its callback
 * posts PULL_SUCCESS, with a VersionBean, or PULL_FAILURE to the handler. The handler cancels the
 * dialog and compares the server version with the installed versionCode. When the server is newer
 * it offers a download that starts AppUpdateService.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.service.AppUpdateService;
import com.calvemex.kuoer.smarthome.bean.VersionBean;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity
{
	private LinearLayout layout_navigation;
	private LinearLayout layout_back;
	private TextView tvTitle;
	private LinearLayout layout_web;
	private LinearLayout layout_wechat;
	private LinearLayout layout_phone;
	private LinearLayout layout_feedback;
	private TextView tvVersion;
	private TextView tv_phone;
	private LinearLayout llVersionDetection;
	private WaitingDialog waitingDialog;
	/**
	 * Filled once in initView and read later by the handler to compare its versionCode with the
	 * server version.
	 */
	private PackageInfo info;
	private PackageManager manager;
	
	/**
	 * Values of Message.what the handler switches on: a success message carries a VersionBean in
	 * obj, and a failure message carries nothing.
	 */
	private static final int PULL_SUCCESS = 1;
	private static final int PULL_FAILURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initView();
		intentWeb();
		callPhone();
		intentWeChat();
	}

	private void initView()
	{
		waitingDialog = WaitingDialog.getInstance(this);
		
		layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
		layout_navigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
		layout_web = (LinearLayout) findViewById(R.id.ll_web);
		layout_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		layout_phone = (LinearLayout) findViewById(R.id.ll_phone);
		layout_feedback = (LinearLayout) findViewById(R.id.ll_sugg_feedback);

		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		tvTitle.setText(R.string.about_us);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		layout_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AboutUsActivity.this.finish();
			}
		});

		tvVersion = (TextView) findViewById(R.id.tv_version_aboutUs);
		manager = getPackageManager();
		try
		{
			// Flags 0 asks for basic package info only, which already includes versionName and
			// versionCode.
			info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			tvVersion.setText(version);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		llVersionDetection = (LinearLayout) findViewById(R.id.ll_versionDetection);
		llVersionDetection.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The handler cancels this dialog on both success and failure, so every click
				// leads to exactly one message.
				waitingDialog.show();
				pullData();
			}
		});

		// 进入意见反馈
		layout_feedback.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(AboutUsActivity.this, FeedbackNewActivity.class);
				startActivity(intent);
			}
		});

	}

	// 进入公司网站页面
	private void intentWeb()
	{
		layout_web.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(AboutUsActivity.this,
						AboutCalvemexActivity.class);
				startActivity(intent);
			}
		});
	}

	// 拨打电话
	private void callPhone()
	{
		layout_phone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String number = "400-0000-000";

				Intent intent = new Intent();

				// ACTION_DIAL only opens the dialer with the number filled in. The user still has
				// to press call, so no call permission is involved.
				intent.setAction(Intent.ACTION_DIAL);

				Uri data = Uri.parse("tel:" + number);

				intent.setData(data);

				startActivity(intent);
			}
		});
	}

	// 点击复制公众号
	private void intentWeChat()
	{
		layout_wechat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This is the older android.text ClipboardManager. Its setText replaces whatever
				// the clipboard held with this plain string.
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText("example_official_account");
				Toast.makeText(AboutUsActivity.this, "已复制示例公众号成功！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	//获取最新版本信息
	private void pullData()
	{
		String url = "http://api.vendor.example/app/version?name=com.calvemex.kuoer.smarthome";
		Log.e("check vision","url:"+url);
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(10);
		client.get(url, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody)
			{
				// A response counts as success only when code is 200 and result is 1. Then
				// version, url and date are read from the info object. Any other code or result,
				// or a JSON parse error, falls through to PULL_FAILURE. For example,
				// {"code":200,"result":0} sends PULL_FAILURE.
				try {
					JSONObject object=new JSONObject(new String(responseBody));
					Log.e("pullData", "object:" + object.toString());
					int code=object.optInt("code");
					if (code==200)
					{
						int result=object.optInt("result");
						if (result==1)
						{
							JSONObject info = object.optJSONObject("info");
							VersionBean bean=new VersionBean();
							bean.setVersion(info.optInt("version"));
							bean.setUrl(info.optString("url"));
							bean.setDate(info.optString("date"));
							
							// The bean goes through the handler so the comparison and dialogs run
							// on the thread that created the handler. The return right after stops
							// the failure message below from also being sent.
							Message msg = handler.obtainMessage();  
							msg.what = PULL_SUCCESS;
							msg.obj = bean;
							AboutUsActivity.this.handler.sendMessage(msg);
							return;
							
						} 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(PULL_FAILURE);
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error)
			{
				// Transport or HTTP errors only close the waiting dialog; nothing is shown to the
				// user.
				handler.sendEmptyMessage(PULL_FAILURE);
				
			}
			
		});
	
	}
	
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
				case PULL_SUCCESS:
					waitingDialog.cancel();
					VersionBean bean = (VersionBean) msg.obj;
					// A download is offered only when the installed code is lower. For example,
					// installed 5 and server 6 opens the dialog, while 6 and 6 shows the
					// latest-version toast.
					if (info.versionCode<bean.getVersion()) 
					{
						showDownloadDialog(bean.getUrl());
					} else 
					{
						Toast.makeText(AboutUsActivity.this, R.string.it_is_the_last_version, 
								Toast.LENGTH_SHORT).show();
					}
					break;
					
					case PULL_FAILURE:
						waitingDialog.cancel();
						break;
			}
		};
	};
	
    /**
     * The "yes" text sits on the negative button and "no" on the positive one. The yes path starts
     * AppUpdateService with the target path and the download URL as extras. The path is the
     * external storage root with the apk_name resource appended directly, so that resource
     * supplies any separator.
     */
    private void showDownloadDialog(final String url) 
    {  
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.download_last_version_or_not);
		builder.setTitle(R.string.tips);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent updateIntent = new Intent(AboutUsActivity.this, AppUpdateService.class);
				String apkName=getString(R.string.apk_name);
				updateIntent.putExtra(Constants.EXTRA_FILE_PATH,Environment.getExternalStorageDirectory().getAbsolutePath()+apkName);
				updateIntent.putExtra(Constants.EXTRA_APK_URL, url);
				startService(updateIntent);
			}
		});
		
		builder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
