/*
 * Lets the user rename the current gateway: the entered name is checked locally, then posted as
 * JSON to the server along with the session identifiers held in Constants. The asynchronous HTTP
 * callback turns the server's reply into one of the message codes below and posts it to the
 * handler. The handler shows a toast for that code. Only on success does it store the new name in
 * Constants.GATEWAY_RENAME, set RESULT_OK and close the screen.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.widget.ClearableEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayRenameActivity extends Activity
{
    /**
     * These values serve as Message.what codes between the HTTP callback and the handler; TIME_OUT
     * is also posted for any request failure, not only timeouts.
     */
    private final static int SUCCESS = 1;
    private final static int ALREADY_EXIST = 0;
    private final static int TIME_OUT = 10;

    /*服务器错误*/
    private final static int SERVER_ERROR = -2;

    /*token验证失败*/
    private final static int TOKEN_FAILURE = -1;

    /*参数错误*/
    private final static int PARAMETER_ERROR = -3;

    private TextView txt_title;
    private LinearLayout layout_navigation;
    private LinearLayout layout_back;

    private ClearableEditText etName;
    private Button btnOK;
    private String name;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * toasts and finish() run there. Every branch except SUCCESS leaves the screen open so the
     * user can edit and retry.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case TIME_OUT:
                    Toast.makeText(GatewayRenameActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
                    break;

                case SUCCESS:
                    Toast.makeText(GatewayRenameActivity.this, "修改名称成功", Toast.LENGTH_SHORT).show();
                    // This reads the name field that the OK click handler stored before calling
                    // pushData, so it is the trimmed name that was sent.
                    Constants.GATEWAY_RENAME = name;
                    setResult(RESULT_OK);
                    GatewayRenameActivity.this.finish();
                    break;

                case ALREADY_EXIST:
                    Toast.makeText(GatewayRenameActivity.this, "已是该名称，不需要修改", Toast.LENGTH_SHORT).show();
                    break;

                case SERVER_ERROR:
                    Toast.makeText(GatewayRenameActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;

                case TOKEN_FAILURE:
                    Toast.makeText(GatewayRenameActivity.this, "token验证失败", Toast.LENGTH_SHORT).show();
                    break;

                case PARAMETER_ERROR:
                    Toast.makeText(GatewayRenameActivity.this, "参数不完整", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_rename);

        setNavigation();
        initView();
    }

    /**
     * Back closes the screen without calling setResult, so the caller gets the default cancelled
     * result and Constants.GATEWAY_RENAME is unchanged.
     */
    private void setNavigation()
    {
        // 设置导航条
        layout_navigation = (LinearLayout) findViewById(R.id.include_layout_gatewayRename);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));

        // 设置返回按钮
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        layout_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GatewayRenameActivity.this.finish();
            }
        });

        txt_title = (TextView) findViewById(R.id.tv_activity_title);
        txt_title.setText("网关名称");
    }

    private void initView()
    {
        etName = (ClearableEditText) findViewById(R.id.et_nickname_gatewayRename);
        btnOK = (Button) findViewById(R.id.btn_ok_gatewayRename);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Trimming first makes whitespace-only input count as empty. The limit counts
                // UTF-16 chars after trimming: " 客厅网关 " becomes 4 chars and is sent, while a
                // 9-char name is rejected.
                name = etName.getText().toString().trim();
                if (name == null || name.length() == 0)
                {
                    Toast.makeText(GatewayRenameActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
                }
                else if(name.length() > 8)
                {
                    Toast.makeText(GatewayRenameActivity.this, "名称字符不可以超过8个字符", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    pushData(name);
                }
            }
        });
    }

    /**
     * The parameter shadows the name field; the field is set by the click handler before this
     * call.
     */
    private void pushData(String name)
    {
        String url = Constants.HOST + Constants.EDIT_GATEWAY_NAME;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // With the JSON streamer on, the params go out as a JSON body instead of form fields;
        // passing null keeps the streamer from adding its elapsed-time field.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        params.put("nickname", name);

        client.post(url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes)
            {
                try
                {
                    // The body is decoded with the platform default charset. optInt yields 0 for a
                    // missing key, so a reply without code takes no branch.
                    JSONObject object = new JSONObject(new String(bytes));
                    Log.e("will", "gateway rename object:" + object.toString());
                    int code = object.optInt("code");
                    int result = object.optInt("result");
                    // Only code 200 is examined. Any other code, or a result value not listed
                    // below, posts no message, so the user gets no feedback and the screen stays
                    // open.
                    if (code == 200)
                    {
                        if (result == 2003)
                        {
                            handler.sendEmptyMessage(SUCCESS);
                        }
                        else if (result == 2002)
                        {
                            handler.sendEmptyMessage(ALREADY_EXIST);
                        }
                        else if (result == 1004)
                        {
                            handler.sendEmptyMessage(TOKEN_FAILURE);
                        }
                        else if (result == 2001)
                        {
                            handler.sendEmptyMessage(SERVER_ERROR);
                        }
                        else if (result == 4000)
                        {
                            handler.sendEmptyMessage(PARAMETER_ERROR);
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A body that is not valid JSON is only logged; no message is posted.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
            {
                // Network errors, timeouts and non-2xx statuses all land here and show the same
                // network-failure toast.
                handler.sendEmptyMessage(TIME_OUT);
            }
        });
    }
}
