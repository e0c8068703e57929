/*
 * A loading dialog that plays a looping animation while shown and starts a timeout each time
 * show() runs. A Timer thread posts FLAG_DISMISS to mHandler when the timeout ends. If the dialog
 * is still showing at that point, it cancels itself and then either shows a failure toast (mType
 * 1) or an alert offering network detection (mType 0). The cancel and dismiss listeners stop the
 * pending timer. pullGatewayData posts a gateway-info request, and an offline status in the reply
 * also cancels the dialog with a warning. mType must be set before show(), because time_end reads
 * it.
 */
package com.calvemex.kuoer.smarthome.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.NetworkDetectionActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.GatewaySettingBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitingDialog extends Dialog {

    /**
     * Message codes for mHandler: FLAG_DISMISS comes from the timeout task, and the other two come
     * from the callbacks in pullGatewayData.
     */
    private int FLAG_DISMISS = 1;
    private int PULL_DATA_SUCCESS = 2;
    private int PULL_DATA_FAILURE = 3;
    private Timer timer;
    Animation animation;
    ImageView img_anim;
    /**
     * Replaced on every getInstance call, so each caller gets a new dialog bound to its own
     * context; a dialog created earlier is not closed by this.
     */
    private static WaitingDialog instance;
    /**
     * Chooses the timeout and what happens when it ends: 0 means 50000 ms then the network alert,
     * 1 means 80000 ms then a toast; any other value schedules no timeout in time_end.
     */
    private int mType = 0;

    private WaitingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    public static synchronized WaitingDialog getInstance(Context context) {
        instance = new WaitingDialog(context);
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_wait);
        // A touch outside the dialog cancels it, which fires the cancel listener below and stops
        // the timer.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
        // dismiss() called directly does not fire onCancel, so the timer is also stopped here.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
        // The first super.show() runs onCreate, so img_anim and animation are set before show()
        // uses them.
        img_anim = (ImageView) this.findViewById(R.id.img_waiting_anim);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the dialog, so cancel,
     * Toast and the alert run there even though the timer and HTTP callbacks post from other
     * threads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == FLAG_DISMISS) {
                // If the dialog was already cancelled or dismissed, a late timeout message does
                // nothing.
                if (isShowing()) {
                    cancel();
                    if (mType == 1) {
                        Toast.makeText(getContext(),
                                "WIFI信息修改失败，请重试！", Toast.LENGTH_SHORT)
                                .show();
                    } else if (mType == 0) {
                        showNetworkDialog();
                    }
                }
            } else if (msg.what == PULL_DATA_SUCCESS) {
                GatewaySettingBean data = (GatewaySettingBean) msg.obj;
                // Only an online status of 0 closes the dialog; a null bean or any other status
                // leaves it showing.
                if(data != null && data.getOnlinestatus() == 0){
                    cancel();
                    Toast.makeText(getContext(),
                            R.string.gateway_list_warming, Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (msg.what == PULL_DATA_FAILURE) {
            }
        }
    };

    /**
     * 提示网络异常，可跳转到网络检测页面
     */
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.network_error_warming);
        builder.setTitle(R.string.tips);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The negative button carries the yes label and opens NetworkDetectionActivity; the
        // positive button carries the no label and only closes the alert.
        builder.setNegativeButton(R.string.yes,

                new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), NetworkDetectionActivity.class);
                        getContext().startActivity(intent);
                    }
                });

        builder.setPositiveButton(R.string.no, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog waitDialog = builder.create();

        waitDialog.show();
    }

    private void pullGatewayData() {
        String url = Constants.HOST + Constants.API_APP_GATEWAY_BASE_INFO;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10);
        RequestParams params = new RequestParams();
        // The params are sent as a JSON body, and a null elapsed-field name keeps the library from
        // adding a timing field to it.
        params.setElapsedFieldInJsonStreamer(null);
        params.setUseJsonStreamer(true);
        params.put("userid", Constants.USERID);
        params.put("accesstoken", Constants.ACCESSTOKEN);
        params.put("gatewayid", Constants.GATEWAY_ID);
        client.post(url, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] binaryData) {
                        try {
                            JSONObject object = new JSONObject(new String(binaryData));
                            Log.e("WhewView","object:"+object.toString());
                            int code = object.optInt("code");
                            int result = object.optInt("result");
                            // Only code 200 together with result 2003 builds the bean; optString
                            // gives "" and optInt gives 0 for missing keys, so a missing
                            // onlinestatus reads as 0.
                            if (code == 200 && result == 2003) {
                                GatewaySettingBean gettingData = new GatewaySettingBean();
                                JSONObject info = object.optJSONObject("info");
                                String nickname = info.optString("nickname");
                                gettingData.setNickname(nickname);
                                String commonaddress = info.optString("commonaddress");
                                gettingData.setCommonaddress(commonaddress);
                                String firmwareversion = info.optString("firmwareversion");
                                gettingData.setFirmwareversion(firmwareversion);
                                String gatewayid = info.optString("gatewayid");
                                gettingData.setGatewayid(gatewayid);
                                String manager = info.optString("manager");
                                gettingData.setManager(manager);
                                String activationtime = info.optString("activationtime");
                                gettingData.setActivationtime(activationtime);
                                int onlinestatus = info.optInt("onlinestatus");
                                gettingData.setOnlinestatus(onlinestatus);
                                String softversion = info.optString("softversion");
                                gettingData.setSoftversion(softversion);
                                Message msg = Message.obtain();
                                msg.obj = gettingData;
                                msg.what = PULL_DATA_SUCCESS;
                                mHandler.sendMessage(msg);
                            } else if (result == 1004) {
                                Constants.RESET = 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] binaryData, Throwable error) {
                        // This reaches the handler's PULL_DATA_FAILURE branch, which has no
                        // statements, so a network failure changes nothing on screen.
                        mHandler.sendEmptyMessage(PULL_DATA_FAILURE);
                    }
                });
    }

    private void time_end() {
        // Each call cancels and replaces the timer field, so only one timer is pending at a time.
        if (timer != null) {
            timer.cancel();
        }
        // Drops any FLAG_DISMISS still queued from an earlier show, so showing the dialog again
        // does not close it at once because of a stale timeout.
        mHandler.removeMessages(FLAG_DISMISS);
        // Example: with mType 0, show() at time t queues FLAG_DISMISS at about t + 50000 ms;
        // calling show() again before then restarts the 50000 ms count.
        timer = new Timer();
        // 超时后发送关闭消息
        if (mType == 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage();
                    msg.what = FLAG_DISMISS;
                    mHandler.sendMessage(msg);
                    // The task reads the timer field when it runs, so it cancels whichever Timer
                    // the field holds at that moment; the task's own message is already queued.
                    timer.cancel();
                }
            }, 50000);
        } else if(mType == 1){
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage();
                    msg.what = FLAG_DISMISS;
                    mHandler.sendMessage(msg);
                    timer.cancel();
                }
            }, 80000);
        }

    }

    @Override
    public void show() {
        super.show();
        // The animation restarts on every show() and is cleared in hide().
        img_anim.startAnimation(animation);
        time_end();
    }

    @Override
    public void hide() {
        super.hide();
        img_anim.clearAnimation();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public int getmType() {
        return mType;
    }

    /**
     * Takes effect only on the next show(), because time_end reads mType only when it schedules
     * the timeout.
     */
    public void setmType(int mType) {
        this.mType = mType;
    }
}
