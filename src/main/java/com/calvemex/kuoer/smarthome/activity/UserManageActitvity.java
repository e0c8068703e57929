/*
 * Shows the signed-in user's profile (avatar, nickname, last login time, online state) and the
 * users bound to the current gateway, and lets the user act on that binding over HTTP. onCreate
 * binds views in initNavigation and then init, which reads the stored role and wires role-specific
 * actions, then pullUserList fills mlist once; onResume refetches the avatar through initUserData
 * and rereads the name and time from Constants each time the screen returns. With role 1, a long
 * press on a row leads through delUser to mainRemoveBind; with role 0, the menu text leads through
 * showUnbindGatewayDialog to subRemoveBind. Every request posts a JSON body built from Constants,
 * and the callbacks update mlist and uAdapter or clear the locally stored session state.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.UserManageAdapter;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.app.service.MyPjsipService;
import com.calvemex.kuoer.smarthome.application.CustomApplication;
import com.calvemex.kuoer.smarthome.bean.UserInfoBean;
import com.calvemex.kuoer.smarthome.database.CtrlSQLiteHelp;
import com.calvemex.kuoer.smarthome.database.DBManager;
import com.calvemex.kuoer.smarthome.util.Utils;
import com.calvemex.kuoer.smarthome.widget.CircleImageView;
import com.calvemex.kuoer.smarthome.widget.ClearableEditText;
import com.calvemex.kuoer.smarthome.widget.PopMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManageActitvity extends Activity {

    private RelativeLayout rlNavigation;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvMenu;
    private TextView tvUserlist;//用户列表

    private CircleImageView ivAvatar;
    private TextView tvUserName;
    private TextView tvTime;//最后在线时间
    private TextView tvLocal;//在线状态

    private ListView lvUser;
    /**
     * Same instance that uAdapter renders, so rows change only by mutating this list and then
     * calling uAdapter.notifyDataSetChanged(); pullUserList appends to it and mainRemoveBind
     * removes from it.
     */
    private ArrayList<UserInfoBean> mlist;
    private UserManageAdapter uAdapter;

    private Button btnExit;

    private PopMenu popMenu;
    /**
     * Read once in init from the "role" preferences; it picks which actions init wires up and how
     * pullUserList filters the rows it receives.
     */
    private int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage_actitvity);
        initNavigation();
        init();
        pullUserList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUserData();
        tvUserName.setText(Constants.NICKNAME);
        tvTime.setText(Constants.LOGIN_TIME);
    }

    /**
     * Binds the shared navigation bar; tvMenu and tvUserlist get their text and click handling
     * later in init because both depend on the role, so this method must run before init or those
     * fields are still null there.
     */
    private void initNavigation() {
        rlNavigation = (RelativeLayout) findViewById(R.id.rl_navigation_menuText);
        rlNavigation.setBackgroundColor(getResources().getColor(R.color.trans_black));
        llBack = (LinearLayout) findViewById(R.id.linearLayout_back_menuText);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText(R.string.gateway_user_manage);
        tvMenu = (TextView) findViewById(R.id.tv_complete_menuText);
        tvUserlist = (TextView) findViewById(R.id.tv_user_list);
    }

    /**
     * Binds the profile views and the list, then branches on the stored role to decide the menu
     * text, the list heading and which list gestures are active.
     */
    private void init() {
        //界面
        ivAvatar = (CircleImageView) findViewById(R.id.img_avatar);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvLocal = (TextView) findViewById(R.id.tv_local);
        lvUser = (ListView) findViewById(R.id.lv_user);
        btnExit = (Button) findViewById(R.id.btn_user_manage_reset);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        //管理
        if (Constants.ONLINE == 1) {
            tvLocal.setText("在线");
            tvLocal.setTextColor(getResources().getColor(R.color.main_orange));
        } else {
            tvLocal.setText("离线");
            tvLocal.setTextColor(getResources().getColor(R.color.text_gray));
        }

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserManageActitvity.this, EmailBindActivity.class));
            }
        });

        // The adapter is built on the still-empty list; rows only appear after pullUserList's
        // callback appends to it and notifies.
        mlist = new ArrayList<>();
        uAdapter = new UserManageAdapter(UserManageActitvity.this, mlist);
        lvUser.setAdapter(uAdapter);
        // Mode 0 is a private preference file; when the key is absent, for example after logout or
        // unbind cleared this file, the default 2 matches neither branch below and only a toast is
        // shown.
        role = getSharedPreferences("role", 0).getInt("role", 2);

        // Role 1: the menu opens the invite screen, the list heading reads as the sub-user list,
        // and a long press on a row starts deletion of that user.
        if (role == 1) {
            tvMenu.setText("邀请");
            tvUserlist.setText("子用户列表");
            tvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(UserManageActitvity.this, InviteSubUsersActivity.class);
                    startActivity(intent);
                }
            });
            lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            // The position indexes mlist directly because the adapter is backed by that same list;
            // returning true consumes the long press so it is not also delivered as a normal
            // click.
            lvUser.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    String nickName = mlist.get(position).getUserName();
                    String userId = mlist.get(position).getUserId();
                    delUser(position, userId);
                    return true;
                }
            });
        }
        else if (role == 0) {
            tvMenu.setText("解绑");
            tvUserlist.setText("用户列表");
            tvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnbindGatewayDialog();
                }
            });
        }
        else {
            Toast.makeText(this, "获取用户权限失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * edit user's nick
     * @param nickname
     */
    private void modifyNick(String nickname) {
        // The dialog is shown first and its window content is then replaced by the inflated
        // layout, so the nickname field and both buttons are looked up through that window rather
        // than the activity.
        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(UserManageActitvity.this).create();
        builder.show();
        View v = LayoutInflater.from(UserManageActitvity.this).inflate(R.layout.layout_modify_user_nick, null);
        Window window = builder.getWindow();
        window.setContentView(v);
        final ClearableEditText edtNick = (ClearableEditText) window.findViewById(R.id.edt_nickname);
        edtNick.setText(nickname);

        // An empty entry only raises a toast; in every case the dialog is then dismissed, and the
        // entered text is not used further in this method.
        window.findViewById(R.id.btn_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newNickName = edtNick.getText().toString();
                if (newNickName.equals("")) {
                    Toast.makeText(UserManageActitvity.this, R.string.username_input_no_null, Toast.LENGTH_SHORT).show();
                }
                builder.dismiss();
            }
        });

        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
    }

    /**
     * delete the user
     *
     * @param position
     * @param userId
     */
    private void delUser(final int position, final String userId) {
        // Confirmation before removing a user; the userId is captured here so that the response
        // handler can find the matching row later even if positions shift.
        AlertDialog.Builder builder = new AlertDialog.Builder(UserManageActitvity.this);
        builder.setTitle(R.string.username_delete_title);
        builder.setMessage(R.string.username_delete_message);
        builder.setPositiveButton(R.string.username_delete_ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is asynchronous. The entry leaves mlist, and the list view redraws,
                // only in mainRemoveBind's 2003 branch.
                mainRemoveBind(userId);
            }
        });
        builder.setNegativeButton(R.string.username_delete_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.show();
    }

    /**
     * logout confirmation dialog
     */
    private void showCancelDialog() {
        // Logout confirmation; on confirm, the server is told first, then every piece of local
        // session state is cleared before the login screen opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(UserManageActitvity.this);
        builder.setTitle(R.string.register_tips);
        builder.setMessage(R.string.modify_exit);
        builder.setPositiveButton(R.string.register_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // logOut only posts the request and returns at once; its parameters are read from
                // Constants synchronously, so they carry the current userid and token before the
                // local clearing that follows.
                logOut();//退出
                Constants.RESET = 1;
                // Empties the local database tables through a fresh helper bound to this activity.
                DBManager.getDBManager().cleanTable(new CtrlSQLiteHelp(UserManageActitvity.this));//清空数据库存有的数据
                getSharedPreferences("calvemex", 0).edit().clear().apply();
                getSharedPreferences("role", 0).edit().clear().apply();
                // Unlike the two files above, the "userinfo" file is not cleared; only its islogin
                // flag is set to false, so its other keys stay on disk.
                getSharedPreferences("userinfo", 0).edit().putBoolean("islogin", false).apply();
                CustomApplication.setGatewayBean(null);
                // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task and
                // drops every existing activity, so Back cannot return to a logged-in screen.
                startActivity(new Intent(UserManageActitvity.this, LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                // The buddy is deleted from the static account only when one exists, which avoids
                // calling delBuddy with null.
                if (MyPjsipService.buddy != null) {
                    MyPjsipService.account.delBuddy(MyPjsipService.buddy);
                }

                finish();
            }
        });
        builder.setNegativeButton(R.string.register_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    /**
     * 退出
     */
    private void logOut() {
        // Tells the server the session ends; the response is only parsed and logged, and onFailure
        // is empty, so the caller is never told how the request went.
        String url = Constants.HOST + Constants.API_APP_USER_LOGOUT;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        // With the JSON streamer on, the parameters go out as a JSON body instead of form fields;
        // clearing the elapsed field stops the library from adding its own timing entry to that
        // body.
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        Log.e("logOut", "userid:" + Constants.USERID);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    Log.e("logOut", "object" + object);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Confirmation for role 0 users to drop their own binding to the current gateway; only the
     * positive button sends the request.
     */
    private void showUnbindGatewayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserManageActitvity.this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.unbind_gateway_or_not);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subRemoveBind();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /******************************************http request******************************************/

    /**
     * 获取用户列表
     */
    private void pullUserList() {
        // Fetches the users bound to the current gateway and appends them to mlist; called once,
        // from onCreate.
        String url = Constants.HOST + Constants.API_APP_GATEWAY_USER_LIST;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        Log.e("will", "UserManageActitvity userid:" + Constants.USERID + " gatewayid:" + Constants.GATEWAY_ID);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e("will", "UserManageActitvity jsonObject" + jsonObject);
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    String code = jsonObject.optString("code");
                    JSONArray jsoninfo = jsonObject.optJSONArray("info");
                    // Rows are accepted only when result is 2003 and code reads "200"; optString
                    // also turns a numeric code into that text, so either form in the JSON passes.
                    if (result == 2003 && code.equals("200")) {
                        ArrayList<UserInfoBean> list = new ArrayList<>();
                        // A missing "info" array leaves mlist unchanged and gives no toast.
                        if (jsoninfo != null) {
                            Log.e("will", "jsoninfo:" + jsoninfo.toString());
                            // getJSONObject throws if an element is not an object; the catch below
                            // then drops every row parsed so far, because they are only copied
                            // into mlist after the loop ends.
                            for (int i = 0; i < jsoninfo.length(); i++) {
                                UserInfoBean userInfoBean = new UserInfoBean();
                                JSONObject jsonObjectTmp = jsoninfo.getJSONObject(i);
                                userInfoBean.setLastTime(jsonObjectTmp.optString("binddate"));
                                userInfoBean.setUserId(jsonObjectTmp.optString("userid"));
                                userInfoBean.setUserName(jsonObjectTmp.optString("username"));
                                userInfoBean.setRole(jsonObjectTmp.optInt("role"));
                                userInfoBean.setAvatar(jsonObjectTmp.optString("headimg"));
                                userInfoBean.setPhone(jsonObjectTmp.optString("phone"));
                                userInfoBean.setEmail(jsonObjectTmp.optString("email"));

                                // Role 1 keeps only entries whose own role is 0; for example, info
                                // entries with roles 1, 0, 0 give two rows. Every other role keeps
                                // all entries.
                                if (role == 1) {
                                    if (userInfoBean.getRole() == 0) {
                                        list.add(userInfoBean);
                                    }
                                } else {
                                    list.add(userInfoBean);
                                }
                            }
                            // The rows are appended rather than replacing the list, so a second
                            // call on the same screen would show each user twice.
                            mlist.addAll(list);
                            uAdapter.notifyDataSetChanged();
                        }
                    } else if (result == 1004 || result == 4000 || result == 2001) {
                        Toast.makeText(UserManageActitvity.this, "获取网关关联用户失败，请重试！", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Covers network errors and non-2xx replies, both reported with the same generic
                // toast.
                Toast.makeText(UserManageActitvity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 子用户删除网关
     */

    private void subRemoveBind() {
        // Removes the current user's own binding to the current gateway, identified only by userid
        // and gatewayid.
        String url = Constants.HOST + Constants.APP_REMOVE_BIND;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        Log.e("will", "sub remove userid:" + Constants.USERID + " gatewayid:" + Constants.GATEWAY_ID);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    JSONObject jsoninfo = jsonObject.optJSONObject("info");
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    String code = jsonObject.optString("code");
                    Log.e("will", "sub remove jsonObject" + jsonObject);
                    // Result 2003 clears the same local state as logout except the "userinfo"
                    // file, so the login flag stays set; RESULT_OK reaches a caller only if it
                    // started this screen for a result.
                    if (result == 2003) {
                        DBManager.getDBManager().cleanTable(new CtrlSQLiteHelp(UserManageActitvity.this));
                        getSharedPreferences("calvemex", 0).edit().clear().apply();
                        getSharedPreferences("role", 0).edit().clear().apply();
                        CustomApplication.setGatewayBean(null);
                        if (MyPjsipService.buddy != null) {
                            MyPjsipService.account.delBuddy(MyPjsipService.buddy);
                        }
                        Toast.makeText(UserManageActitvity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else if (result == 2002 || result == 2001 || result == 1004 || result == 3000 || result == 4000|| result == 6000) {
                        Toast.makeText(UserManageActitvity.this, "解绑失败，请重试！", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(UserManageActitvity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 主用户删除网关
     */
    private void mainRemoveBind(final String userId) {
        //主用户解绑网关
        String url = Constants.HOST + Constants.API_APP_USER_REMOVE_GATEWAY_BYMAIN;

        // Asks the server to remove another user's binding: userid is the caller, and receiverid
        // is the user chosen in delUser.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("receiverid", userId);
        Log.e("will", "main remove userid:" + Constants.USERID + " gatewayid:" + Constants.GATEWAY_ID + " receiverid:" + userId);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    JSONObject jsoninfo = jsonObject.optJSONObject("info");
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    String code = jsonObject.optString("code");
                    Log.e("will", "main remove jsonObject" + jsonObject);
                    // Only this branch removes the entry from mlist and redraws the list.
                    if (result == 2003) {
                        Toast.makeText(UserManageActitvity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                        // The row is found by id, not by the long-pressed position, so it stays
                        // correct if the list changed while the request was pending; only the
                        // first match is removed, and with no match nothing is removed, yet notify
                        // still runs.
                        for (int i = 0; i < mlist.size(); i++) {
                            if (userId.equals(mlist.get(i).getUserId())) {
                                mlist.remove(i);
                                break;
                            }
                        }
                        uAdapter.notifyDataSetChanged();
                    } else if (result == 2002 || result == 2001 || result == 1004 || result == 3000 || result == 4000|| result == 6000) {
                        Toast.makeText(UserManageActitvity.this, "解绑失败，请重试！", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(UserManageActitvity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * 初始化用户数据
     */
    private void initUserData() {
        // Fetches the profile to refresh the avatar; unlike the other requests it also sends
        // deviceid, and nothing from the reply other than the avatar path is used.
        String url = Constants.HOST + Constants.USERS_PROFILE;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("deviceid", Constants.DEVICE_ID);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e("will", "modify jsonObject" + jsonObject.toString());
                    JSONObject info = jsonObject.optJSONObject("info");
                    // A code of 500 skips the reply entirely; otherwise only result 2003 updates
                    // the view.
                    if (jsonObject.optInt("code") != 500) {
                        int result = jsonObject.optInt("result");
                        if (result == 2003) {
                            // The avatar value is a path appended to Constants.HOST, and
                            // ImageLoader loads it into ivAvatar using the shared display options
                            // from Utils.
                            String avatar = info.optString("avatar");
                            ImageLoader.getInstance().displayImage(Constants.HOST + avatar, ivAvatar, Utils.options);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }

}
