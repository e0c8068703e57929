/*
 * Shows the signed-in user's gateways from the server, opens a chosen online gateway in
 * MainActivity, and unbinds a gateway on long press. onResume calls initData, which posts the list
 * request in pullDate and fills the default-gateway row from the "defaultGateway" preferences; the
 * asynchronous reply then replaces totalList, which the adapter shows. Tapping an online gateway
 * copies it into Constants, the application object and two preference files before leaving.
 * Unbinding takes one of two paths by role, and both end as messages to handler, which refreshes
 * the list, clears cached gateway data on success, and also drives pull-to-refresh and the
 * double-back exit. Request parameters and the chosen gateway travel through static fields of
 * Constants and MyPjsipService.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.GatewayListAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;
import com.calvemex.kuoer.smarthome.application.CustomApplication;
import com.calvemex.kuoer.smarthome.bean.GatewayBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.service.MyPushService;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.AutoListView;
import com.calvemex.kuoer.smarthome.widget.WaitingDialog;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关列表汇总界面
 *
 */
public class GatewayFinderActivity extends Activity implements AutoListView.OnRefreshListener {
	private LinearLayout layout_default;// 默认网关布局
	private RelativeLayout layout_default_item;// 默认网关布局
	private TextView txt_default;// 默认网关名称
	private TextView tvTitle;
	private AutoListView lv_all;
	private ImageView ivAction;
	private ImageView ivExit;
	private LinearLayout llAddGateway;// 添加网关
	private Button btn_sub_invite;// 子账号使用邀请码
	private RelativeLayout rlNavigation;
	private LinearLayout llBack;
	/**
	 * Notified after each change to totalList, in the pullDate callback and in the ON_REFRESH
	 * case.
	 */
	private GatewayListAdapter gatewayListAdapter;
	/** 所有网关 */
	private ArrayList<GatewayBean> totalList = new ArrayList<>();
	private int selectedId = -1;
	/**
	 * The "defaultGateway" preferences: initData reads the default gateway from them, a tap on an
	 * online gateway writes it, and a successful unbind clears them; a missing gatewayId reads
	 * back as "0", meaning none is stored.
	 */
	private SharedPreferences sp;
	/**
	 * Replaced by the bean that initData builds from sp; only its name is displayed, in
	 * txt_default.
	 */
	private GatewayBean DEFAULT_GATEWAY = new GatewayBean();
	/**
	 * Scratch bean shared by initData and the pullDate callback, which reassigns it for every
	 * parsed row, so after a non-empty refresh it holds the last gateway in the response.
	 */
	private GatewayBean gatewayBean;
	private Dialog dialog;
	private static final String DELETE_GATEWAY_SUCCESS = "1";
	private static final String DELETE_GATEWAY_FAILURE = "0";
	private WaitingDialog waitingDialog;
	/**
	 * Message codes for handler: TOKEN_ERROR and the two UNBIND codes come from network callbacks,
	 * ON_REFRESH from onRefresh, DESTROY from the second back press.
	 */
	private static final int TOKEN_ERROR = 1;
	private static final int UNBIND_SUCCESS = 2;
	private static final int UNBIND_FAILURE = 3;
	private static final int ON_REFRESH = 100;
	private static final int DESTROY = 80;
	private PushManager pManager;
	/**
	 * initiativePullData resets this to 1 before scanning the refetched list and drops it to 0
	 * when the unbound gateway id is still there.
	 */
	private int flag = 1;// 解绑后网关是否已从列表消失：1为已消失，0为仍存在

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_list2);
		// Has to be set before onResume runs, because initData reads it.
		sp = getSharedPreferences("defaultGateway", MODE_PRIVATE);
		setNavigation();
		initView();
		// The push manager is initialized before upUserInfo, which asks it for the client id.
		pManager = PushManager.getInstance();
		pManager.initialize(getApplicationContext(), MyPushService.class);

		// 上传clientId
		upUserInfo();

		// getui广告跳转
		if (CustomApplication.flag) {
			CustomApplication.flag = false;
			// 判断是否是离线消息
			Log.e("will", "msgType is null");
			// An empty or missing msgType opens nothing. Otherwise "3" opens AdActivity, "6" opens
			// GatewayPushActivity and any other value opens DialogAlarmActivity; each gets the
			// whole bundle as extras.
			if (TextUtils.isEmpty(CustomApplication.bundle.getString("msgType"))) {
				// 离线消息直接退出，不做任何操作
			} else {
				Log.e("will", "msgType not null");
				if (CustomApplication.bundle.getString("msgType").equals("3")) {
					Intent intent = new Intent(GatewayFinderActivity.this,
							AdActivity.class);
					intent.putExtras(CustomApplication.bundle);
					startActivity(intent);
				} else if (CustomApplication.bundle.getString("msgType").equals("6")){ // 网关推送
					Intent intent = new Intent(GatewayFinderActivity.this,
							GatewayPushActivity.class);
					intent.putExtras(CustomApplication.bundle);
					startActivity(intent);
				}else{
					Intent intent = new Intent(GatewayFinderActivity.this,DialogAlarmActivity.class);
					intent.putExtras(CustomApplication.bundle);
					startActivity(intent);
				}
			}
		}
		
		// Builds the loading dialog; this must stay ahead of onResume, because pullDate's onStart
		// shows the dialog on the first request.
		initDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the list and the default row are fetched again
		// after the add, invite or other screens started from here close.
		initData();
	}

	/**
	 * 头部栏目初始化；
	 */
	private void setNavigation() {
		rlNavigation = (RelativeLayout) findViewById(R.id.relativeLayout_navigation_has_menu);
		llBack = (LinearLayout) findViewById(R.id.linearLayout_navigation_has_menu_back);
		ivExit = (ImageView) findViewById(R.id.iv_navigation_has_menu_back);
		ivExit.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
		rlNavigation.setBackgroundColor(getResources().getColor(
				R.color.main_orange));
		tvTitle.setText(R.string.gateway_list);
		ivAction = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);
		ivAction.setImageResource(R.drawable.ic_home);
		// Enters MainActivity without writing any gateway into Constants or preferences, hence the
		// confirmation; confirming also finishes this screen.
		ivAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未选择网关直接点击主页
				AlertDialog.Builder builder = new AlertDialog.Builder(GatewayFinderActivity.this);
				builder.setTitle("提示");
				builder.setMessage("未选择网关进入主页，会出现数据异常，是否进入？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intentMain = new Intent();
						intentMain.setClass(GatewayFinderActivity.this.getApplicationContext(), MainActivity.class);
						startActivity(intentMain);
						finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	private void initView() {
		waitingDialog = WaitingDialog.getInstance(GatewayFinderActivity.this);
		layout_default = (LinearLayout) findViewById(R.id.layout_gatewaylist_default);
		layout_default_item = (RelativeLayout) findViewById(R.id.layout_gatewaylits_default);
		txt_default = (TextView) findViewById(R.id.txt_gatewaylist_defaultname);
		llAddGateway = (LinearLayout) findViewById(R.id.layout_gatewaylist_add);
		llAddGateway.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						CheckGatewayStateActivity.class);
				startActivity(intent);
			}
		});
		lv_all = (AutoListView) findViewById(R.id.lv_gatewaylist_all);
		// Pull-to-refresh calls this activity's onRefresh, which posts ON_REFRESH to handler.
		lv_all.setOnRefreshListener(this);
		// 设置adpater
		gatewayListAdapter = new GatewayListAdapter(this, totalList);
		lv_all.setAdapter(gatewayListAdapter);
		lv_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions are offset by one: list position 1 reads totalList.get(0). Only a
				// gateway whose online value is 1 can be entered; any other value shows a warning
				// toast.
				if (totalList.get(position - 1).getGatewayOnline() == 1) {
					// The chosen gateway is published three ways: SIP account and secret into
					// Constants, the bean into the application object, and role, account, id, name
					// and online state into the "role" preferences.
					Constants.GATEWAYACCOUNT = totalList.get(position - 1)
							.getGatewayAccount();
					Constants.SECURITYPWD = totalList.get(position - 1)
							.getSecurityPassword();
					CustomApplication application = (CustomApplication) getApplication();
					application.setGatewayBean(totalList.get(position - 1));
					SharedPreferences sp = getSharedPreferences("role",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("role", totalList.get(position - 1).getRole());
					System.out.println("选择的网关："+totalList.get(position - 1).getGatewayId());
					editor.putString("gatewayAccount", totalList.get(position - 1)
							.getGatewayAccount());
					editor.putString("gatewayId",
							totalList.get(position - 1).getGatewayId());
					editor.putString("gatewayName", totalList.get(position - 1)
							.getGatewayName());
					Log.e("will", "role_GatewayFinderActivity:"
							+ totalList.get(position - 1).getRole()
							+ totalList.get(position - 1).getGatewayName());
					editor.putInt("gatewayOnline", totalList.get(position - 1).getGatewayOnline());
					editor.commit();
					// 选中的网关成为默认网关，列表顶部显示它
					GatewayBean chosen = totalList.get(position - 1);
					// Uses the outer sp field ("defaultGateway"), not the local "role" preferences
					// above that share its name, so initData shows this gateway in the default row
					// next time.
					GatewayFinderActivity.this.sp.edit().putString("gatewayId", chosen.getGatewayId())
							.putString("gatewayName", chosen.getGatewayName()).putInt("role", chosen.getRole())
							.putInt("gatewayOnline", chosen.getGatewayOnline())
							.putString("gatewayAccount", chosen.getGatewayAccount()).commit();
					Intent intent = new Intent();
					intent.setClass(GatewayFinderActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(GatewayFinderActivity.this,
							R.string.gateway_list_warming, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 长按解绑网关，仅在线（isOnline为1）的网关可解绑
		lv_all.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// GATEWAY_ID and the SIP target are set before the online check, so a long press
				// on an offline gateway still changes them; subRemoveBind and initiativePullData
				// later read GATEWAY_ID.
				Constants.GATEWAY_ID = totalList.get(position - 1)
						.getGatewayId();
				// 主用户的解绑命令发给长按的网关
				MyPjsipService.setGateway(totalList.get(position - 1).getGatewayAccount());
				if (totalList.get(position - 1).getGatewayOnline() == 1) {
					showUnbindGatewayDialog(totalList.get(position - 1)
							.getRole());
				} else {
					Toast.makeText(GatewayFinderActivity.this,
							R.string.gateway_list_warming, Toast.LENGTH_SHORT).show();
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		btn_sub_invite = (Button) findViewById(R.id.btn_gateway_list_invite);// 调到输入网关邀请码的界面；
		btn_sub_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//邀请码
				Intent intent = new Intent(GatewayFinderActivity.this,SubAddGatewayActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * 长按网关,弹出解绑网关对话框
	 */
	private void showUnbindGatewayDialog(final int role) {
		// role comes from the pressed gateway: 1 unbinds through a SIP text message, 0 through the
		// HTTP remove-bind request, and any other value only shows a toast.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.unbind_gateway_or_not);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (role == 1) {
							waitingDialog.show();
							// The delete command is built with the current time and sent over SIP
							// to the gateway chosen by MyPjsipService.setGateway in the long-press
							// handler; no reply to it is read here.
							JSONObject object = JsonUtils.getInstance(
									GatewayFinderActivity.this)
									.deleteGatewayJson(
											Utils.getCurrentTime());
							SipUtil.getSipUtilInstance().sendTextMessage(
									object);
							// Success is judged instead by refetching the list after 15000 ms, and
							// the waiting dialog stays up until handler cancels it on
							// UNBIND_SUCCESS or UNBIND_FAILURE.
							Handler handlerDelay = new Handler();
							handlerDelay.postDelayed(new Runnable() {
								@Override
								public void run() {
									initiativePullData();
								}
							}, 15000);// 设置倒计时15s后执行initiativePullData方法
						} else if (role == 0) {
							waitingDialog.show();
							subRemoveBind();
						} else {
							Toast.makeText(GatewayFinderActivity.this,
									"获取用户权限失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Builds, but does not show, the loading dialog that pullDate shows and cancels.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initDialog() {
		dialog = new Dialog(this, R.style.loadingDialogStyle);//dailog样式
		View dialog_view = LayoutInflater.from(this).inflate(
				R.layout.dialog_wait, null);
		ImageView img_waiting = (ImageView) dialog_view
				.findViewById(R.id.img_waiting_anim);
		//设置动画
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		img_waiting.setAnimation(animation);
		dialog.setContentView(dialog_view);
	}

	private void initData() {
		// The request is asynchronous, so the default row below is filled before the list arrives.
		pullDate();
		gatewayBean = new GatewayBean();
		// A stored gatewayId of "0", or none, hides the default row; otherwise the row is filled
		// from the stored fields, where missing ints read back as -1.
		if (!sp.getString("gatewayId", "0").equals("0")) {
			gatewayBean.setGatewayId(sp.getString("gatewayId", "0"));
			gatewayBean.setGatewayName(sp.getString("gatewayName", "0"));
			gatewayBean.setRole(sp.getInt("role", -1));
			gatewayBean.setGatewayOnline(sp.getInt("gatewayOnline", -1));
			gatewayBean.setGatewayAccount(sp.getString("gatewayAccount", "0"));
			DEFAULT_GATEWAY = gatewayBean;
			txt_default.setText(DEFAULT_GATEWAY.getGatewayName());
		} else {
			layout_default.setVisibility(View.GONE);
		}

	}

	/** 解除绑定网关请求 */
	private void subRemoveBind() {
		// Sends userid, gatewayid and accesstoken as a JSON body; gatewayid is the one set by the
		// last long press.
		String url = Constants.HOST + Constants.APP_REMOVE_BIND;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.setElapsedFieldInJsonStreamer(null);
		params.put("userid", Constants.USERID);
		params.put("gatewayid", Constants.GATEWAY_ID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		Log.e("subRemoveBind", "gatewayid:" + Constants.GATEWAY_ID);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				JSONObject object;
				try {
					object = new JSONObject(new String(bytes));
					JSONObject info = object.optJSONObject("info");
					int result = object.optInt("result");
					String msg = object.optString("msg");
					String code = object.optString("code");
					Log.e("subRemoveBind", "object" + object);
					// 2003 counts as success and the listed codes as failure, both handled by
					// handler; any other result, or a body that is not JSON, only cancels the
					// waiting dialog, with no toast and no list refresh.
					if (result == 2003) {
						// 解绑成功后更新数据库
						handler.sendEmptyMessage(UNBIND_SUCCESS);
					} else if (result == 2002 || result == 2001
							|| result == 1004 || result == 3000
							|| result == 4000 || result == 6000) {
						handler.sendEmptyMessage(UNBIND_FAILURE);
					} else {
						waitingDialog.cancel();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					waitingDialog.cancel();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
								  Throwable throwable) {
				// A transport failure shows the timeout toast but leaves the list as it was.
				waitingDialog.cancel();
				Toast.makeText(GatewayFinderActivity.this,
						R.string.connect_time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 主动拉取网关列表：包含所有：
	 *
	 */
	private void pullDate() {
		// Fetches every gateway of Constants.USERID. On code 200 with result 2003, each entry of
		// info becomes a GatewayBean and totalList is replaced as a whole; result 1004 is passed
		// on as TOKEN_ERROR.
		String url = Constants.HOST + Constants.GATEWAY_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		// 封装请求参数
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer("");
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);//用户登录的accesstoken
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					dialog.cancel();
					ArrayList<GatewayBean> consumeRecordList = new ArrayList<GatewayBean>();
					JSONObject object = new JSONObject(new String(bytes));
					Log.e("will", "gatewayFinder: code=" + object.optInt("code")
							+ " result=" + object.optInt("result"));
					int code = object.optInt("code");
					int result = object.optInt("result");
					// Any other code and result pair leaves totalList unchanged. Example: code
					// 200, result 2003 and two entries give a two-item list and GATEWAYLISTSIZE 2.
					if (code == 200 && result == 2003) {
						// A reply without an info array throws here; the catch keeps the old list
						// and finally still notifies the adapter.
						JSONArray array = object.getJSONArray("info");
						for (int j = 0; j < array.length(); j++) {
							JSONObject infoObject = array.optJSONObject(j);
							gatewayBean = new GatewayBean();
							gatewayBean.setGatewayName(infoObject
									.optString("gatewayname"));
							gatewayBean.setRole(infoObject.optInt("role"));
							gatewayBean.setGatewayId(infoObject
									.optString("gatewayid"));
							gatewayBean.setGatewayAccount(infoObject
									.optString("sipaccount"));
							gatewayBean.setSecurityPassword(infoObject
									.optString("secret"));
							gatewayBean.setGatewayOnline(infoObject
									.optInt("online"));
							consumeRecordList.add(gatewayBean);
						}
						// 数据显示
						totalList.clear();
						totalList.addAll(consumeRecordList);
						Constants.GATEWAYLISTSIZE = totalList.size();
					} else if (result == 1004) {

						handler.sendEmptyMessage(TOKEN_ERROR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs after success, a rejected result and a parse error alike, so the list
					// view always matches totalList.
					gatewayListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
								  Throwable throwable) {
				// A transport failure only closes the loading dialog; totalList and the adapter
				// are left as they were.
				dialog.cancel();
			}
		});
	}

	/** 长按解绑后主动拉去网关列表进行刷新 */
	private void initiativePullData() {
		// Sends the same request as pullDate, but shows no loading dialog and leaves totalList
		// alone; it only decides whether the SIP unbind worked.
		String url = Constants.HOST + Constants.GATEWAY_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10);
		// 封装请求参数
		RequestParams params = new RequestParams();
		params.setElapsedFieldInJsonStreamer("");
		params.setUseJsonStreamer(true);
		params.put("userid", Constants.USERID);
		params.put("accesstoken", Constants.ACCESSTOKEN);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject object = new JSONObject(new String(bytes));
					int code = object.optInt("code");
					int result = object.optInt("result");
					if (code == 200 && result == 2003) {
						JSONArray array = object.getJSONArray("info");
						// Trace with GATEWAY_ID "A": info [] or [B] leads to UNBIND_SUCCESS, while
						// [A, B] sets flag to 0 and leads to UNBIND_FAILURE.
						if (array.length() == 0) {
							// 网关列表数据为空,切换到未绑定网关的页面
							handler.sendEmptyMessage(UNBIND_SUCCESS);
						} else {
							flag = 1;
							for (int j = 0; j < array.length(); j++) {
								JSONObject infoObject = array.getJSONObject(j);
								if (Constants.GATEWAY_ID.equals(infoObject
										.optString("gatewayid"))) {// 重新拉数据，如果网关还存在就是失败的
									flag = 0;
								}
							}
							if (flag == 1) {
								handler.sendEmptyMessage(UNBIND_SUCCESS);
							} else {// 网关存在列表id相同
								handler.sendEmptyMessage(UNBIND_FAILURE);
							}
						}
					} else {
						// Any reply other than code 200 with result 2003, an expired token
						// included, counts as an unbind failure.
						handler.sendEmptyMessage(UNBIND_FAILURE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
								  Throwable throwable) {
				handler.sendEmptyMessage(UNBIND_FAILURE);
			}
		});
	}

	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main looper and network callbacks and onRefresh reach the UI through handleMessage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TOKEN_ERROR: {
					Toast.makeText(GatewayFinderActivity.this,
							R.string.token_is_out_of_data_please_relogin,
							Toast.LENGTH_SHORT).show();
					// Sets Constants.RESET to 1 before opening MainActivity and finishing this
					// screen.
					Constants.RESET = 1;
					Intent mainIntent = new Intent(
							GatewayFinderActivity.this,
							MainActivity.class);
					startActivity(mainIntent);
					finish();
				}
				break;
				case UNBIND_SUCCESS: {
					waitingDialog.cancel();
					// The refetch is only posted here, so the cleanup below finishes before the
					// new list arrives.
					pullDate();
					try {
						// On success every locally cached piece of gateway data is dropped: the
						// control tables, the "calvemex" and "defaultGateway" preferences, the SIP
						// buddy and the application's current gateway. An error in any of these
						// steps is only logged, so the toast below still appears.
						DBManager.getDBManager().cleanTable(
								new CtrlSQLiteHelp(GatewayFinderActivity.this));
					 getSharedPreferences("calvemex", MODE_PRIVATE)
					 .edit().clear().apply();
					 getSharedPreferences("defaultGateway", MODE_PRIVATE)
					 .edit().clear().apply();// 清除默认网关
					 
					 MyPjsipService.account.delBuddy(MyPjsipService.buddy);
					 CustomApplication application = (CustomApplication) getApplication();
					 application.setGatewayBean(null);
					} catch (Exception e) {
					e.printStackTrace();
					}
					if(sp.getString("gatewayId", "1").equals(Constants.GATEWAY_ID) ) {
						sp.edit().clear().apply();
					}
					Toast.makeText(GatewayFinderActivity.this,
							R.string.gateway_unbind_success, Toast.LENGTH_SHORT)
							.show();
				}
				break;
				case UNBIND_FAILURE: {
					waitingDialog.cancel();
					// Failure also refetches, so the list shows what the server currently holds.
					pullDate();
					Toast.makeText(GatewayFinderActivity.this,
							R.string.gateway_unbind_failure, Toast.LENGTH_SHORT)
							.show();
				}
				break;
				case ON_REFRESH: {//下拉刷新网关列表
					// isFinishing keeps the dialog from being shown on a closing activity. The
					// list is emptied at once, and onRefreshComplete is called straight away
					// rather than when pullDate's reply arrives.
					if (!isFinishing()) {
						dialog.show();
					}
					totalList.clear();
					gatewayListAdapter.notifyDataSetChanged();
					pullDate();
					lv_all.onRefreshComplete();
				}
				break;
				case DESTROY:
				// Shuts the app down: deinitializes the SIP app if present, stops MyPjsipService,
				// calls the application's onTerminate, then kills the process.
				if (MyPjsipService.app != null) {
					MyPjsipService.app.deinit();
				} else {
					Log.e("will", "MyPjsipService.app is null");
				}
				stopService(new Intent(GatewayFinderActivity.this,
						MyPjsipService.class));
	
				CustomApplication application = (CustomApplication) getApplication();
				application.onTerminate();// 释放内存
				
				Runtime.getRuntime().gc();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	long firstTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. Example: a press at 10000 ms shows the toast and
		// stores 10000; a press at 11500 (1500 later) sends DESTROY, while one at 12500 (2500
		// later) shows the toast again and stores 12500.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(getApplicationContext(), R.string.welcom_reclick_back, Toast.LENGTH_SHORT).show();
				firstTime = System.currentTimeMillis();
			} else {
				// The handler's DESTROY case ends the process, so no finish call is needed here.
				handler.sendEmptyMessage(DESTROY);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		// Called by lv_all on pull-down; the work is posted to handler instead of being done
		// inline.
		handler.sendEmptyMessage(ON_REFRESH);
	}

	/**
	 * 提交clientid到服务器
	 */
	private void upUserInfo() {
		// Stays empty if the PUSH_APPID meta-data is missing or the package lookup fails, and an
		// empty appid stops the report below.
		String appid = "";
		String packageName = getApplicationContext().getPackageName();
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Bundle bundle = appInfo.metaData;
				if (bundle != null) {
					appid = bundle.getString("PUSH_APPID");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 获取clientid
		while (true) {
			// An empty client id means nothing is reported during this onCreate; only the log line
			// below records it.
			String clientid = pManager.getClientid(getApplicationContext());
			if (!TextUtils.isEmpty(clientid)) {
				Log.e("will", "clientid:" + clientid);
				String userId = Constants.USERID;
				// All three values must be non-empty before they are sent as query parameters of a
				// GET request; success is only logged and failure shows a toast.
				if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(appid)
						&& !TextUtils.isEmpty(clientid)) {
					String url = "http://push.vendor.example/app/getui/reported/info?appid="
							+ appid
							+ "&userid="
							+ userId
							+ "&clientid="
							+ clientid;
					Log.e("will", url);
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(url, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int i, Header[] headers,
											  byte[] bytes) {
							String result = new String(bytes);
							Log.e("will", "提交数据成功：" + result);
						}

						@Override
						public void onFailure(int i, Header[] headers,
											  byte[] bytes, Throwable throwable) {
							Toast.makeText(GatewayFinderActivity.this, "服务器错误",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
			} else {
				Log.e("will", "clientid为空");
				break;
			}
		}
	}

}
