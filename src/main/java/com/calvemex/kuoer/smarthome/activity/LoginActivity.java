/*
 * Runs the sign-in screen: it restores a saved session or sends the typed credentials to the
 * server, then moves the user to the next screen. onCreate reports the push client id, loads the
 * stored default gateway and binds the views. If the "userinfo" store says a session exists, it
 * fills Constants and jumps straight on. A manual login runs nullValidate, then formatValidate,
 * then doLogin. The server reply becomes messages for mHandler, which saves the session, while
 * pullDate fetches the gateway list and posts 222 to pick the next screen and start the SIP login.
 * State is shared through instance fields, the "role", "user" and "userinfo" preference files and
 * the static Constants fields.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;
import com.calvemex.kuoer.smarthome.application.CustomApplication;
import com.calvemex.kuoer.smarthome.bean.GatewayBean;
import com.calvemex.kuoer.smarthome.service.MyPushService;
import com.calvemex.kuoer.smarthome.util.MD5Util;
import com.calvemex.kuoer.smarthome.widget.ClearableEditText;
import com.calvemex.kuoer.smarthome.widget.numberprogressbar.NumberProgressBar;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{

	/**
	 * Result codes compared with the server's "result" field: 2003 marks success and is also the
	 * handler case that saves the session, while 1001 and 4000 map to error toasts.
	 */
	private final int LOGIN_SUCESS = 2003;
	private final int LOGIN_FAILTURE = 1001;
	private final int LOGIN_ERRO = 4000;
	/**
	 * Local message codes: LOGIN_PROCESS carries an Integer progress in msg.obj, TIMEOUT is posted
	 * on any network failure, and DESTROY is handled by the case written as 80.
	 */
	private final int LOGIN_PROCESS = 2;
	private final int TIMEOUT = -1;
	private static final int DESTROY = 80;
	/**
	 * userid, accesstoken, avatar and nickname are filled from the login reply's info object and
	 * written out by saveUserInfo.
	 */
	private String userid = "";
	private String nickname = "";
	private String gender = "";
	private String avatar = "";
	private String birthday = "";
	private String accesstoken = "";
	private String platformid = "";
	private final String MAN = "男";
	private final String WOMAN = "女";
	private String openid = "";
	
	/**
	 * Platform codes; formatValidate stores PHONE or EMAIL in Constants.PLATFORM, which
	 * saveUserInfo persists.
	 */
	final int QQ = 1;
	final int WEIXIN = 2;
	final int WEIBO = 3;
	final int PHONE = 4;
	final int EMAIL = 5;
	
    // 个推SDK的相关对象
    private PushManager pManager;
    /**
     * Number of gateways in the last list returned to pullDate; handler case 222 picks the next
     * screen by whether it is above zero.
     */
    private int count = 0;

	/**
	 * Set from the text fields in nullValidate and formatValidate and read by saveUser, so they
	 * must hold the typed values when the success case runs; onResume also loads the stored pair
	 * into them.
	 */
	private String username;
	private String password;
	/**
	 * SIP account from the login reply, copied into Constants by the success case and used for the
	 * SIP login.
	 */
	private String sipUid;
	private String sipPwd;
	private String sipAdrress;
	/**
	 * Gateway id from the "role" file, read by getGatewayBean; autoLogin opens MainActivity only
	 * when it is non-empty.
	 */
	private String defaultGatewayId;
	private boolean isLogin;
	private long exitTime;

	private SharedPreferences sipPref;
	/**
	 * Points at the "role" preferences after getGatewayBean or doLogin; pullDate reads userid and
	 * accesstoken from it.
	 */
	private SharedPreferences sp;

	private LinearLayout layoutMain;
	private LinearLayout layoutMask;
	private NumberProgressBar processBar;
	private ClearableEditText edtName;
	private ClearableEditText edtPwd;
	private Button btnLogin;
	private TextView tvQuickLogin;
	private TextView tvForgetPwd;
	private TextView tvResiter;
	private PopupWindow window;
	
    /**
     * Created as a field of the activity, so it is bound to the main thread and every case may
     * touch views; network callbacks only post codes into it. The TIMEOUT, LOGIN_FAILTURE and
     * LOGIN_ERRO cases undo the mask set by doLogin and re-enable input.
     */
    Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case TIMEOUT:
				Toast.makeText(LoginActivity.this, "网络连接错误！", Toast.LENGTH_SHORT).show();
				layoutMain.setVisibility(View.VISIBLE);
				layoutMask.setVisibility(View.GONE);
				edtName.setEnabled(true);
				edtPwd.setEnabled(true);
				btnLogin.setEnabled(true);
				break;

			case LOGIN_SUCESS:
				// Persists the session so autoLogin can restore it, then copies it into Constants;
				// case 222 reads the SIP values from Constants, so this case has to be handled
				// before pullDate's reply posts 222.
				saveUser();
				saveUserInfo();
				
				Constants.USERID = userid;
				Constants.ACCESSTOKEN = accesstoken;
				Constants.AVATAR = avatar;
				Constants.NICKNAME = nickname;
				Constants.SIPUID = sipUid;
				Constants.SIPPWD = sipPwd;
				Constants.SIPADDRESS = sipAdrress;
				Constants.LOGIN_TIME = loginTime();
				break;

			case LOGIN_FAILTURE:
				Toast.makeText(LoginActivity.this, "账号或密码错误！", Toast.LENGTH_SHORT).show();
				layoutMain.setVisibility(View.VISIBLE);
				layoutMask.setVisibility(View.GONE);
				edtName.setEnabled(true);
				edtPwd.setEnabled(true);
				btnLogin.setEnabled(true);
				break;

			case LOGIN_ERRO:
				Toast.makeText(LoginActivity.this, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
				layoutMain.setVisibility(View.VISIBLE);
				layoutMask.setVisibility(View.GONE);
				edtName.setEnabled(true);
				edtPwd.setEnabled(true);
				btnLogin.setEnabled(true);
				break;

			case LOGIN_PROCESS:
				// msg.obj is the Integer made in doLogin's onProgress; any other type would throw
				// on this cast.
				processBar.setProgress((Integer) msg.obj);
				break;
			// Exit path from a double Back press: the SIP stack and its service are shut down
			// first, then the application is ended and the process killed, which must come last
			// since nothing after it runs.
			case 80:
				/** 杀死服务 */
				if (MyPjsipService.app != null) {
					MyPjsipService.app.deinit();
				} else {
					Log.e("will", "MyPjsipService.app is null");
				}
				
				stopService(new Intent(LoginActivity.this,
						MyPjsipService.class));
				
				CustomApplication application = (CustomApplication) getApplication();
				application.onTerminate();
				Runtime.getRuntime().gc();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case 222:
				/** 判断是否设备列表是否为空 */
				Intent intent = new Intent();
				System.out.println("count.......:"+count);
				// count stays 0 when the gateway request failed its code check or returned an
				// empty list, which sends the user to the empty-gateway screen.
				if (count > 0) {
					intent.setClass(LoginActivity.this, GatewayFinderActivity.class);
				} else {
					intent.setClass(LoginActivity.this, EmptyGatewayActivity.class);
				}
				Log.e("will", "sip uid" + Constants.SIPUID + "sip address" + Constants.SIPADDRESS);
				// Starts the SIP login with the values the success case placed in Constants, then
				// leaves this screen for good.
				MyPjsipService.pjsipLogin(
						Constants.SIPUID, 
						Constants.SIPPWD,
						Constants.SIPADDRESS);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}

		};
	};

	private GatewayBean gatewayBean;

	/**
	 * Order matters: upUserInfo needs pManager, autoLogin needs defaultGatewayId and gatewayBean
	 * from getGatewayBean, and the views must be bound before any handler case or listener touches
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

	    //初始化SDK，第三方程序启动时，都要进行SDK初始化工作
	    pManager = PushManager.getInstance();
	    pManager.initialize(this.getApplicationContext(), MyPushService.class);
	    upUserInfo();
		getGatewayBean();
		initView();
		autoLogin();
	}

	/**
	 * Rebuilds the last selected gateway from the "role" preferences. Missing keys give an empty
	 * id and name, online 0, role 2 and account "0". It also leaves sp pointing at that file.
	 */
	private void getGatewayBean() {
		gatewayBean = new GatewayBean();
		sp = getSharedPreferences("role", Context.MODE_PRIVATE);
		System.out.println("Login获取id:"+sp.getString("gatewayId",""));
		defaultGatewayId = sp.getString("gatewayId","");
		gatewayBean.setGatewayId(defaultGatewayId);
		gatewayBean.setGatewayName(sp.getString("gatewayName",""));
		gatewayBean.setGatewayOnline(sp.getInt("gatewayOnline",0));
		gatewayBean.setRole(sp.getInt("role",2));
		gatewayBean.setGatewayAccount(sp.getString("gatewayAccount","0"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		username = sp.getString("username", "");
		password = sp.getString("password", "");

		// Only the name is filled in: the stored password is a hash, not the text to type.
		if (!username.equals("") && !password.equals("")) {
			edtName.setText(username);
		}
	}

	/**
	 * 获取设备列表
	 */
	private void pullDate(){
		// Asks for the user's gateway list with the credentials doLogin just wrote; apply()
		// updates the in-memory preferences at once, so the values are readable here before the
		// disk write finishes.
		String url = Constants.HOST + Constants.GATEWAY_LIST;
		
	    AsyncHttpClient client = new AsyncHttpClient();
	    client.setTimeout(10);
	    RequestParams params = new RequestParams();
	    params.setElapsedFieldInJsonStreamer("");
		params.setUseJsonStreamer(true);	// 采用流的形式提交
		
	    System.out.println("userid:"+sp.getString("userid", ""));
	    params.put("userid",sp.getString("userid", ""));
	    params.put("accesstoken",sp.getString("accesstoken", ""));
	    client.post(url, params, new AsyncHttpResponseHandler() {
	
	        @Override
	        public void onStart() {
	            super.onStart();
	        }

	        @Override
	        public void onSuccess(int i, Header[] headers, byte[] bytes) {
	    
	            try {
	                JSONObject object = new JSONObject(new String(bytes));
	                Log.e("will", "Login gatewayFinder:"+ object);
	                int code = object.optInt("code");
	                int result = object.optInt("result");

	                // Only code 200 with result 2003 updates count; otherwise count keeps its
	                // earlier value but 222 is still posted.
	                if (code == 200 && result == 2003) {
	                	JSONArray jsonArray = object.getJSONArray("info");
	                	// Each item replaces gatewayBean, so after the loop it holds the last
	                	// gateway in the list; for three items count becomes 3.
	                	for (int j = 0; j < jsonArray.length(); j++){
	                		JSONObject item = jsonArray.optJSONObject(j);
	                		gatewayBean = new GatewayBean();
	                		gatewayBean.setGatewayName(item.optString("gatewayname"));
	                		gatewayBean.setRole(item.optInt("role"));
	                		gatewayBean.setGatewayId(item.optString("gatewayid"));
	                		gatewayBean.setGatewayAccount(item.optString("sipaccount"));
	                		gatewayBean.setSecurityPassword(item.optString("secret"));
	                		gatewayBean.setGatewayOnline(item.optInt("online"));
	                	}
	                	count = jsonArray.length();
	                	System.out.println("获取count："+count);
	    			}
	                
	                // Posted for any reply that parses as JSON; a body that is not JSON only logs
	                // the exception, so no next screen opens.
	                mHandler.sendEmptyMessage(222);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	
	        }

	        @Override
	        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
	            // A network failure restores the form through the TIMEOUT case.
	            mHandler.sendEmptyMessage(TIMEOUT);
	        }
	
	    });
			
	}
	private void initView() {

		layoutMain = (LinearLayout) findViewById(R.id.layout_main);
		layoutMask = (LinearLayout) findViewById(R.id.layout_login_mask);
		processBar = (NumberProgressBar) findViewById(R.id.pb_login_progress);

		edtName = (ClearableEditText) findViewById(R.id.edt_name);
		edtPwd = (ClearableEditText) findViewById(R.id.edt_password);
		btnLogin = (Button) findViewById(R.id.btn_login);

		tvQuickLogin = (TextView) findViewById(R.id.tv_quick_login);
		tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tvResiter =  (TextView) findViewById(R.id.tv_regitster);

		// Login starts with nullValidate, which chains to formatValidate and then doLogin.
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nullValidate();
			}
		});

		tvQuickLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		tvForgetPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
		
		tvResiter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
	}

    /**
     * Reports this device's push client id to the push service endpoint. appid comes from the
     * PUSH_APPID meta-data entry in the manifest and stays empty if that entry is missing.
     */
    private void upUserInfo() {
        String appid = "";
        /* 首先获取 PndsMetaData AppId */
        String packageName = this.getApplicationContext().getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo != null) {
                if (appInfo.metaData != null) {
                    appid = appInfo.metaData.getString("PUSH_APPID");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String clientid = "";
        // The loop body runs at most once: a non-empty client id breaks out, and an empty one ends
        // the method without reporting.
        while (true) {
            clientid = pManager.getClientid(this.getApplicationContext());
            if (!TextUtils.isEmpty(clientid)) {
               Log.e("will", "clientid:" + clientid);
                break;
            } else {
                Log.e("will", "clientid为空");
                return;
            }
        }

        String userid = Constants.USERID;

        // On reaching here the client id is non-empty, so the request below is always sent.
        if (TextUtils.isEmpty(userid) && TextUtils.isEmpty(appid) && TextUtils.isEmpty(clientid)) {
            return;
        } else {
            final String url = "http://common.api.smarthome.example/app/getui/reported/device/info" +
                    "?appid=" + appid +
                    "&deviceid=" + Constants.DEVICE_ID + "&clientid=" + clientid;

            Log.e("will", url);
            AsyncHttpClient client = new AsyncHttpClient();
            // The reply is only logged, and a failed report is ignored.
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String result = new String(bytes);
                    Log.e("will", "提交数据成功：" + result);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }
    }

	/**
	 * 自动登录
	 */
	private void autoLogin() {

		// Restores a session saved by saveUserInfo; the "userinfo" keys read here must match the
		// ones written there.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		    boolean isLogin = sharedPreferences.getBoolean("islogin", false);
		    if (isLogin) {
		        Constants.USERID = sharedPreferences.getString("userid", "");
		        Constants.ACCESSTOKEN = sharedPreferences.getString(
		                "accesstoken", "");
		        Constants.NICKNAME = sharedPreferences.getString(
		                "nickname", "");
		        Constants.AVATAR = sharedPreferences.getString(
		                "avatar", "");
		        Constants.SIPUID = sharedPreferences.getString(
		                "sipuid", "");
		        Constants.SIPPWD = sharedPreferences.getString(
		                "sippwd", "");
		        Constants.SIPADDRESS = sharedPreferences.getString(
		                "sipaddress", "");
		        Constants.LOGIN_TIME = loginTime();
		        
		        Intent intent = new Intent();
		        // With a stored gateway the app opens MainActivity and hands it the bean from
		        // getGatewayBean, finishing this activity only on that path; the empty-gateway
		        // path leaves it in the back stack. finish() still lets the startActivity below
		        // run.
		        if (defaultGatewayId != null && !defaultGatewayId.equals("")) {
					SharedPreferences sp = getSharedPreferences("role", Context.MODE_PRIVATE);
	                intent.setClass(this, MainActivity.class);
	                Constants.GATEWAYACCOUNT = sp.getString("gatewayAccount","");
	                CustomApplication application = (CustomApplication) getApplication();
			        application.setGatewayBean(gatewayBean);
	                finish();
		        }else {
		            intent.setClass(this, EmptyGatewayActivity.class);
		        }
		        
		        Log.e("will", "sip uid:"+Constants.SIPUID+"sip address:"+Constants.SIPADDRESS);
		        MyPjsipService.pjsipLogin(
		        		Constants.SIPUID, 
		        		Constants.SIPPWD,
		                Constants.SIPADDRESS);
		        startActivity(intent);

		    }

		}

	/**
	 * 本地输入空验证
	 */
	private void nullValidate() {
		// Both values are trimmed, so a field of only spaces counts as empty; the name is checked
		// first, so with both fields empty only the name message shows.
		username = edtName.getText().toString().trim();
		password = edtPwd.getText().toString().trim();

		boolean unNameNull = false;
		boolean unPwdNull = false;
		
		if (username != null && username.length() > 0) {
			unNameNull = true;
		}

		if (password != null && password.length() > 0) {
			unPwdNull = true;
		}
		
		if (unNameNull) {
			if (unPwdNull) {
				formatValidate();
			} else {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 格式验证
	 */
	private void formatValidate() {
		username = edtName.getText().toString().trim();
		// Eleven-digit mobile number starting 13x, 15x except 154, 18x, or 176 to 178; 13812345678
		// matches. The class [^4,\\D] excludes 4, the comma and any non-digit.
		String formatPhone = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[6-8]))\\d{8}$";
		Pattern patternPhone = Pattern.compile(formatPhone);
		Matcher matcherPhone = patternPhone.matcher(username);
		String formatEmail = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern patternEmail = Pattern.compile(formatEmail);
		Matcher matcherEmail = patternEmail.matcher(username);

		// All three branches log in and only the platform differs. It is set after doLogin
		// returns, which is still before the asynchronous reply reaches saveUserInfo.
		if (matcherPhone.matches()) {
			doLogin();
			Constants.PLATFORM = PHONE;
		} else if (matcherEmail.matches()){
			doLogin();
			Constants.PLATFORM = EMAIL;
		} else {
			doLogin();
		}

	}

	/**
	 * 登录
	 */
	private void doLogin() {

		// Hides the form behind the progress mask and locks input; only the TIMEOUT,
		// LOGIN_FAILTURE and LOGIN_ERRO cases undo this.
		layoutMain.setVisibility(View.GONE);
		layoutMask.setVisibility(View.VISIBLE);
		edtName.setEnabled(false);
		edtPwd.setEnabled(false);
		btnLogin.setEnabled(false);

		String url = Constants.HOST + "api/app/user/login";
		
		String username = edtName.getText().toString().trim();

		// The server receives the MD5 of the trimmed password, not the text.
		String password = MD5Util.MD5(edtPwd.getText().toString().trim());
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer(null);
		params.setUseJsonStreamer(true);	// 采用流的形式提交
		// Fixed request values: app id 1, platform 1 and language cn, whatever PHONE or EMAIL
		// choice formatValidate makes.
		params.put("appid", 1);
		params.put("username", username);
		params.put("password", password);
		params.put("platform", 1);
		params.put("deviceid", Constants.DEVICE_ID);
		params.put("lang", "cn");
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject jsonObject = new JSONObject(new String(bytes));
					JSONObject jsonInfo = jsonObject.optJSONObject("info");
					int result = jsonObject.optInt("result");
					int code = jsonObject.optInt("code");
					Log.e("will", "loginActivity result" + result);
					// For code 200 the result itself becomes the message code, so 2003 lands in
					// the success case and 1001 in the failure toast; any other result value
					// reaches the default case and changes nothing.
					if (code == 200) {
						/*登录成功*/
						if (result == LOGIN_SUCESS) {
							// The credentials go to the "role" file before pullDate runs, because
							// pullDate reads them from sp.
							sp = getSharedPreferences("role", Context.MODE_PRIVATE);
							Editor editor = sp.edit();
							userid = jsonInfo.optString("uid");
							accesstoken = jsonInfo.optString("accesstoken");
							editor.putString("userid", userid);
							editor.putString("accesstoken", accesstoken);
							editor.putBoolean("islogin", true);
						
							avatar = jsonInfo.optString("avatar");
							nickname = jsonInfo.optString("nickname");
							sipUid = jsonInfo.optString("sipuid");
							sipPwd = jsonInfo.optString("sippwd");
							sipAdrress = jsonInfo.optString("sipaddress");
							editor.apply();
							pullDate();	 //获取设备列表
						}
						Message msg = new Message();
						msg.what = result;
						mHandler.sendMessage(msg);
					} else {
						// Both this toast and the LOGIN_ERRO case show a message, so a server
						// error shows two toasts.
						Toast.makeText(LoginActivity.this, "服务器错误，请稍候重试！", Toast.LENGTH_SHORT).show();
						mHandler.sendEmptyMessage(LOGIN_ERRO);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				
				Message msg = new Message();
				// -1 is the TIMEOUT code, so any transport failure shows the network error and
				// restores the form.
				msg.what = -1;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Upload share as a percentage, divided by 365 and truncated to an int; with 500
				// of 1000 bytes written that is 50 / 365, which gives 0.
				int process = (int) ((bytesWritten * 1.0 / totalSize * 100 / 365));
				Log.d("tag", "bytesWritten is" + bytesWritten);
				Log.d("tag", "totalSize is" + totalSize);
				Log.d("tag", "progress is" + process);
				
				Message msg = new Message();
				msg.what = LOGIN_PROCESS;
				msg.obj = process;
				mHandler.sendMessage(msg);
			}
		});

	}
	
	/**
	 * Stores the name that onResume uses to prefill the field. It is called from the success case
	 * while username and password still hold the values typed in nullValidate.
	 */
	private void saveUser() {
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("username", username);
		// Kept as a hash salted with the name, not as the text nor as the hash that login sends.
		editor.putString("password", MD5Util.MD5(username + password));
		editor.commit();
		Log.e("will", "saveUser" + username);
	}

	/**
	 * 用户数据本地持久化存储
	 */
	private void saveUserInfo(){
		//用户信息保存
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Holds everything autoLogin needs on the next start, plus the platform chosen in
		// formatValidate.
		Editor editor = sp.edit();
		editor.putString("userid", userid);
		editor.putString("accesstoken", accesstoken);
		editor.putString("avatar", avatar);
		editor.putString("nickname", nickname);
		editor.putBoolean("islogin", true);
		
		editor.putInt("platform",Constants.PLATFORM);	
		
		editor.putString("sipuid", sipUid);
		editor.putString("sippwd", sipPwd);
		editor.putString("sipaddress", sipAdrress);
		editor.apply();
	}
	
	/***************************退出**************************************/
	private long firstTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
		        && event.getAction() == KeyEvent.ACTION_DOWN) {
        // Back is consumed here. A first press shows a hint and records the time, and a second
        // press within 2000 ms posts DESTROY: presses 1500 ms apart exit the app, while 2500 ms
        // apart shows the hint again. firstTime starts at 0, so the first press always shows the
        // hint.
        Log.e("will", "LoginActivity onKeyDown");
		    /**
		     * 判断两次点击间隔时间
		     */
		    if (System.currentTimeMillis() - firstTime > 2000) {
		        Toast.makeText(getApplicationContext(),
		                R.string.welcom_reclick_back, Toast.LENGTH_SHORT)
		                .show();
		        firstTime = System.currentTimeMillis();
		    } else {
		        /**
		         * 杀死服务
		         */
		        mHandler.sendEmptyMessage(DESTROY);
		    }
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/********************** 获取手机登录时间 ******************************/
	private String loginTime() {
		// Login time as year/month/day/hour:minute on a 24-hour clock in the default locale,
		// stored in Constants.LOGIN_TIME.
		Date date = new Date();  
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH:mm",Locale. getDefault());  
		String nowTime = format.format(date); 
		return nowTime;
	}
}
