/*
 * Shows a web page, whose address comes from a string resource, in a WebView under an orange
 * navigation bar whose back item closes the activity. onCreate sets the layout and then wires the
 * bar before the web view. A waiting dialog covers the load until the page reports full progress.
 * Tapped links keep loading inside the same view. The hardware back key walks the view's history
 * before it leaves the activity.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;

/**
 * 展示公司网站的页面
 */

public class AboutCalvemexActivity extends Activity {

	private LinearLayout llNavigation;
	private LinearLayout llBack;
	private TextView tvTitle;
	
	private WebView webViewCalvemex;
	private WaitingDialog waitingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_calvemex);
		initNavigation();
		initView();
	}

	// 导航栏初始化
	private void initNavigation(){
		llNavigation = (LinearLayout) findViewById(R.id.layout_navigation);
		llBack = (LinearLayout) findViewById(R.id.layout_navigation_back);
		tvTitle = (TextView) findViewById(R.id.tv_activity_title);
		
		llNavigation.setBackgroundColor(getResources()
				.getColor(R.color.main_orange));
		tvTitle.setText(R.string.main_about_company);
		llBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AboutCalvemexActivity.this.finish();
			}
			
		});
	}
	
	/**
	 * The dialog is shown before the load starts so it covers the page until the chrome client
	 * below sees progress 100.
	 */
	private void initView(){
		waitingDialog = WaitingDialog.getInstance(this);
		waitingDialog.show();
		
		webViewCalvemex = (WebView) findViewById(R.id.webview_calvemex);
		webViewCalvemex.getSettings().setJavaScriptEnabled(true);//支持JS
		// 取得焦点
		webViewCalvemex.requestFocus();
		webViewCalvemex.getSettings().setBlockNetworkImage(false);
		webViewCalvemex.getSettings().setSupportZoom(true);
		webViewCalvemex.getSettings().setBuiltInZoomControls(true);
		webViewCalvemex.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
		webViewCalvemex
				.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Cached content is used when present, and the network is used only when nothing is
		// cached.
		webViewCalvemex.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webViewCalvemex
				.loadUrl(getString(R.string.calvemex_address));
		
		webViewCalvemex
				.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view,
                                                  int newProgress) {
						// This is the only place the dialog is cancelled and the view made
						// visible, so a page that never reaches 100 leaves the dialog up.
						if (newProgress == 100) {
							waitingDialog.cancel();
							webViewCalvemex.setVisibility(View.VISIBLE);
						}
					}
				});
		
		webViewCalvemex.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													String url) {
				view.loadUrl(url);//载入网页
                // Returning true after loading the URL here keeps every followed link inside this
                // WebView instead of handing it to another app.
                return true;//返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back steps to the previous page and the event is
		// consumed. Otherwise the default Activity handling runs, which leaves the screen.
		if (webViewCalvemex.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK)
		{
			webViewCalvemex.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
