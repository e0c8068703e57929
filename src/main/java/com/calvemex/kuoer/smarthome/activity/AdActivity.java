/*
 * Shows a pushed advert page in a WebView. The page loads only when the intent extras hold msgType
 * "3" and a non-empty url. Otherwise the web view is left unloaded and only the cancel icon, which
 * finishes the activity, does anything. While the page loads, a waiting dialog is shown until
 * progress reaches 100. After that, followed links keep loading inside the same view.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;

public class AdActivity extends Activity
{
	private TextView tvTitle;
	private WebView webViewCalvemex;
	private WaitingDialog waitingDialog;
	private ImageView ivCancel;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		initView();
	}

	private void initView()
	{
		tvTitle = (TextView) findViewById(R.id.tv_alarm_title);
		ivCancel = (ImageView) findViewById(R.id.iv_alarm_cancel);
		ivCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AdActivity.this.finish();
			}
		});
		webViewCalvemex = (WebView) findViewById(R.id.webview_dialog_alarm);
		// getExtras returns null when the intent carries no extras, and the size check also skips
		// an empty bundle.
		bundle = getIntent().getExtras();
		if (bundle != null && bundle.size() > 0)
		{
			String msgType = bundle.getString("msgType");
			String url = bundle.getString("url");
			// 消息类型 "3" 为广告推送
			if (!TextUtils.isEmpty(msgType)
					&& msgType.equals("3"))
			{
				if (!TextUtils.isEmpty(url))
				{
					// The dialog is created only in this branch, together with the chrome client
					// that cancels it, so nothing touches it when no page loads.
					waitingDialog = WaitingDialog.getInstance(this);
					waitingDialog.show();
					webViewCalvemex.getSettings().setJavaScriptEnabled(true);// 支持JS
					// 取得焦点
					webViewCalvemex.requestFocus();
					webViewCalvemex.getSettings().setBlockNetworkImage(false);
					webViewCalvemex.getSettings().setSupportZoom(true);
					webViewCalvemex.getSettings().setBuiltInZoomControls(true);
					webViewCalvemex.getSettings().setUseWideViewPort(true);// 将图片调整到适合webview的大小
					webViewCalvemex
							.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
					webViewCalvemex.getSettings().setCacheMode(
							WebSettings.LOAD_CACHE_ELSE_NETWORK);
					webViewCalvemex.loadUrl(url);

					webViewCalvemex
							.setWebChromeClient(new WebChromeClient()
							{
								@Override
								public void onProgressChanged(WebView view,
										int newProgress)
								{
									if (newProgress == 100)
									{
										waitingDialog.cancel();
										webViewCalvemex
												.setVisibility(View.VISIBLE);
									}
								}
							});

					webViewCalvemex.setWebViewClient(new WebViewClient()
					{
						// This url parameter shadows the one read from the extras. Each tapped
						// link is loaded in this same view.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url)
						{
							view.loadUrl(url);// 载入网页
							return true;// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
						}
					});
				}
			}
		}
	}

}
