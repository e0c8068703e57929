/*
 * Submits a code typed by the user and closes with RESULT_OK once the server accepts it. A
 * TextWatcher enables the start button only while the field holds non-blank text. A tap disables
 * the button and posts the code with the user id and access token. The response is passed to the
 * handler as a message: on acceptance it shows the server's text and finishes, while a rejection
 * or a network failure shows a fixed toast and enables the button again.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

public class SubAddGatewayActivity extends Activity{

    private LinearLayout layout_navigation,layout_back;
    private TextView tvTitle;

    private Button btnStart;

    private ClearableEditText edtCode;

    /**
     * Message codes for the handler. TIMEOUT is sent for every HTTP failure, not only for
     * timeouts.
     */
    final int TIMEOUT=-1;
    final int AUTHCODE_SUCCESS=21;
    final int VERIFY_ERROR=22;
    /**
     * Holds the server's last msg text. On VERIFY_ERROR it is stored, but a fixed text is shown
     * instead.
     */
    private String message="";
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case TIMEOUT:
                    btnStart.setEnabled(true);
                    Toast.makeText(SubAddGatewayActivity.this,"网络连接错误！",Toast.LENGTH_SHORT).show();
                    break;
                case AUTHCODE_SUCCESS:
                    message=(String)(msg.obj);
                    Toast.makeText(SubAddGatewayActivity.this,message,Toast.LENGTH_SHORT).show();
                    // Tells the activity that started this one that the code was accepted.
                    setResult(RESULT_OK);
                    SubAddGatewayActivity.this.finish();
                    break;
                case VERIFY_ERROR:
                    btnStart.setEnabled(true);
                    message=(String)(msg.obj);
                    Toast.makeText(SubAddGatewayActivity.this,"邀请码错误，请确认后重新输入",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_add_gateway);
        initNavigation();
        initData();
    }

    private void initNavigation() {
        layout_navigation = (LinearLayout) findViewById(R.id.layout_navigation);
        layout_navigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        layout_back = (LinearLayout) findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) findViewById(R.id.tv_activity_title);
        tvTitle.setText(R.string.sub_add_gateway_title);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubAddGatewayActivity.this.finish();
            }
        });
    }

    private void initData() {
        btnStart=(Button)findViewById(R.id.btn_sub_add_gateway);
        edtCode=(ClearableEditText)findViewById(R.id.edt_sub_add_gateway);
        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: "   " trims to "" and disables the button.
                String codeNum=s.toString().trim();
                if(codeNum!=null&&!codeNum.equals("")){
                   btnStart.setEnabled(true);
                }else{
                   btnStart.setEnabled(false);
                }
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the request runs so the same code is not posted twice; every
                // outcome except acceptance enables it again.
                btnStart.setEnabled(false);
                doGetVerifyCode();
            }
        });

    }

    /**
     * Posts the entered code along with the user id and access token. Result 3001 means the code
     * was rejected and 2003 means it was accepted. Any other result only makes the start button
     * usable again.
     */
    private void doGetVerifyCode(){
        String url=Constants.HOST+Constants.APP_INVITE_TOUSER;

        String codeNum=edtCode.getText().toString().trim();
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(10);

        RequestParams params=new RequestParams();
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("code", codeNum);
        Log.e("will_sub_gateway", "sub gateway code:" + codeNum);

        client.post(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject=new JSONObject(new String(bytes));
                    jsonObject.optJSONObject("info");
                    // The result is read as a string, and a missing result gives "", which matches
                    // neither code and falls to the last branch.
                    String result = jsonObject.optString("result");
                    String msg = jsonObject.optString("msg");
                    jsonObject.optString("code");

                    Log.e("will", "sub gateway jsonObject"+jsonObject);
                    // deal with the result of checking authcode entered correctly or not
                    Message msg_new = new Message();
                    if (result.equals("3001")) {
                        msg_new.what = VERIFY_ERROR;
                        msg_new.obj =msg;
                        handler.sendMessage(msg_new);
                    } else if (result.equals("2003")) {
                        // The field is locked so the code cannot be edited before the handler
                        // finishes the activity.
                        edtCode.setEnabled(false);
                        msg_new.what = AUTHCODE_SUCCESS;
                        msg_new.obj =msg;
                        handler.sendMessage(msg_new);
                    } else {
                        // Other result codes and unparsable bodies only enable the button again,
                        // with no message shown.
                        btnStart.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnStart.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Sent whatever the status code, so every kind of failure shows the same network
                // error toast.
                Message msg=new Message();
                msg.what=TIMEOUT;
                handler.sendMessage(msg);
            }
        });
    }
}
