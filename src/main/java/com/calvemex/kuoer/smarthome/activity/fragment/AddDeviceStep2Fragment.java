/*
 * Runs the exclusion step of the add-device flow. Each time the page becomes visible it disables
 * Next and sends an exclusion request with value "0" through SipUtil. While the fragment is
 * started it listens for "smarthome.intent.action.EXCLUSION" broadcasts, and the receiver turns
 * each MsgBean value into a handler code. The handler enables Next on success and shows a toast
 * for start, stop and timeout. Next asks the hosting AddDeviceStartActivity's pager handler to
 * move on, and Back, after confirmation, sends value "1" and finishes the activity.
 */
package com.calvemex.kuoer.smarthome.activity.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.AddDeviceStartActivity;
import com.calvemex.kuoer.smarthome.app.Constants;
import com.calvemex.kuoer.smarthome.bean.MsgBean;
import com.calvemex.kuoer.smarthome.util.JsonUtils;
import com.calvemex.kuoer.smarthome.util.SipUtil;
import com.calvemex.kuoer.smarthome.util.Utils;

import org.json.JSONObject;

public class AddDeviceStep2Fragment extends Fragment {

    /**
     * Disabled whenever the page becomes visible and re-enabled only by a SUCCESS message, so the
     * user cannot advance before success is reported.
     */
    private Button nextButton;
    private ExclusionReceiver receiver;

    private View mView;
    private LinearLayout llNavigation, llBack;
    private TextView tvTitle;

    private int addDeviceType;

    /**
     * Handler message codes; the receiver translates broadcast values into these so all UI work
     * happens in handleMessage.
     */
    private static final int SUCCESS = 0;
    private static final int START = 2;
    private static final int STOP = 3;
    private static final int TIME_OUT = 4;

    /**
     * Values of MsgBean.getValue() matched by the receiver; "255" is matched inline and mapped to
     * TIME_OUT.
     */
    private static final String EXCLUSION_SUCCESS = "2";
    private static final String EXCLUSION_START = "0";
    private static final String EXCLUSION_STOP = "1";

    public void setAddDeviceType(int addDeviceType) {
        this.addDeviceType = addDeviceType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // mView is built once in onCreate and returned on every call; if it is still attached to
        // an earlier container, that parent's children are cleared so the same view can be added
        // again without an already-has-parent error.
        ViewGroup getParent = (ViewGroup) mView.getParent();
        if (getParent != null) {
            getParent.removeAllViewsInLayout();
        }
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new ExclusionReceiver();
        // Inflated with a null root so it is not attached yet; onCreateView hands it to the
        // container later.
        mView = getActivity().getLayoutInflater().inflate(R.layout.activity_add_device_step2_new, null);

        nextButton = (Button) mView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDeviceStartActivity activity = (AddDeviceStartActivity) getActivity();
                // The what value 3 is read by the activity's pager handler; this fragment only
                // signals that its step is done.
                activity.getHandlerChangePager().sendEmptyMessage(3);
            }
        });

        initNavigation(mView);
    }

    private void initNavigation(View view) {
        llNavigation = (LinearLayout) view.findViewById(R.id.layout_navigation_add_device_step2);
        llBack = (LinearLayout) view.findViewById(R.id.layout_navigation_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_activity_title);

        llNavigation.setBackgroundColor(getResources().getColor(R.color.main_orange));
        tvTitle.setText(R.string.adddevice);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(R.string.would_you_want_to_break_this);
                dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends value "1", the string the receiver treats as EXCLUSION_STOP,
                        // stamped with today's date as yyyy/MM/dd, before closing the whole flow.
                        JSONObject jsonObject = JsonUtils.getInstance(getActivity())
                                .exclusionToJson("", "1", Utils.getCurrentTime("yyyy/MM/dd"));
                        SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
                        getActivity().finish();
                    }
                });
                // Choosing No only closes the dialog, and the step carries on unchanged.
                dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.create().show();
            }
        });
    }

    /**
     * Matches exact values only; any other value, or an intent without a MsgBean extra, is
     * ignored.
     */
    class ExclusionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MsgBean msg = (MsgBean) intent.getSerializableExtra(Constants.EXTRA_MSG);
            if (msg != null) {
                switch (msg.getValue()) {
                    case EXCLUSION_SUCCESS:
                        handler.sendEmptyMessage(SUCCESS);
                        break;
                    case "255":
                        handler.sendEmptyMessage(TIME_OUT);
                        break;
                    case EXCLUSION_START:
                        handler.sendEmptyMessage(START);
                        break;
                    case EXCLUSION_STOP:
                        handler.sendEmptyMessage(STOP);
                        break;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered with Constants.BROADCAST_PERMISSION, so only senders holding that permission
        // reach the receiver; onStop undoes this, so results are handled only while the fragment
        // is started.
        IntentFilter intentFilter = new IntentFilter("smarthome.intent.action.EXCLUSION");
        getActivity().registerReceiver(receiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Built with the default constructor, so it posts to the looper of the thread that creates the
     * fragment; widget and toast work is done here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SUCCESS:
                    // Repeated SUCCESS messages are harmless because an already enabled button is
                    // left alone.
                    if (!nextButton.isEnabled()) {
                        nextButton.setEnabled(true);
                    }
                    break;
                case START:
                    Toast.makeText(getActivity(), R.string.exclusion_start, Toast.LENGTH_SHORT).show();
                    break;
                case STOP:
                    Toast.makeText(getActivity(), R.string.exclusion_stop_try_again, Toast.LENGTH_SHORT).show();
                    break;
                case TIME_OUT:
                    Toast.makeText(getActivity(), R.string.exclusion_time_out_try_again, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only becoming visible acts, and becoming hidden sends nothing. Each time the pager shows
        // this page, Next is locked again and a fresh request with value "0", the EXCLUSION_START
        // string, is sent.
        if (isVisibleToUser){
            nextButton.setEnabled(false);

            JSONObject jsonObject = JsonUtils.getInstance(getActivity())
                    .exclusionToJson("", "0", Utils.getCurrentTime("yyyy/MM/dd"));
            SipUtil.getSipUtilInstance().sendTextMessage(jsonObject);
        }
    }
}
