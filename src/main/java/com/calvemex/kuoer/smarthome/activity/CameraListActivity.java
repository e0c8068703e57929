/*
 * Lists the cameras stored through CameraDao in a swipe-to-delete list and keeps each row's
 * connection status current. On every resume the list is reloaded and a P2P connection is started
 * for the first camera on a background thread. Status notifications arrive through the
 * BridgeService callback BSMsgNotifyData and are forwarded to the handler. On the main thread,
 * cameraStatus updates the matching rows and, depending on the status, either queries the camera
 * or stops its session. Deleting asks for confirmation, removes the database row, stops the
 * session and reloads. onDestroy unregisters the callback, stops BridgeService and frees the
 * native layer.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.CameraListAdapter;
import com.calvemex.kuoer.smarthome.activity.util.LogUitl;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.database.CameraDao;
import com.calvemex.kuoer.smarthome.service.BridgeService;

import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

public class CameraListActivity extends Activity implements BridgeService.IpcamClientInterface {

    private final String TAG = "CameraListActivity ";
    private TextView tvAddCamera, txtTipNoCamera;                                                //添加摄像头 TextView
    private SwipeMenuListView swipeMenuListView;                                               //可滑动删除的 ListView
    private CameraListAdapter cameraListAdapter;                                               //设备列表适配器
    private ImageView imgBack;                                                                  //返回的图标
    private List<CameraBean> cameraBeans;                                                      //设备链表
    /**
     * Message code for the empty-list case, handled in the same switch as type 0, which carries
     * status notifications.
     */
    private final int NO_DEVICE = 10;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // obj carries the device id and arg1 the status, as packed by BSMsgNotifyData.
                    cameraStatus(msg.obj.toString(), msg.arg1);
                    break;
                // Sent by connectCamera when no camera is stored; hides the list and shows the
                // empty-state text.
                case NO_DEVICE:
                    swipeMenuListView.setVisibility(View.GONE);
                    txtTipNoCamera.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);

        LogUitl.println(TAG + "onCreate", "onCreate is performed");
        initView();
        // Registers this activity to receive BridgeService callbacks; onDestroy clears the
        // registration again.
        BridgeService.setIpcamClientInterface(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUitl.println(TAG + "onResume", "onResume is performed");
        // Reloading on each resume picks up database changes made on other screens and starts a
        // new connection attempt for the first camera.
        initData();
    }


    private void initView() {
        imgBack = (ImageView) findViewById(R.id.iv_back);
        tvAddCamera = (TextView) findViewById(R.id.txt_add_camera);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.swipe_menu_list);
        txtTipNoCamera = (TextView) findViewById(R.id.txt_tip_no_camera);

        // This single list object is passed to the adapter, so later reloads refill it in place
        // instead of assigning a new list.
        cameraBeans = new ArrayList<>();
        cameraListAdapter = new CameraListAdapter(cameraBeans, this);
        swipeMenuListView.setAdapter(cameraListAdapter);

        initMenu();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvAddCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CameraListActivity.this, AddCameraTypeActivity.class);
                startActivity(intent);
            }
        });

        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a camera whose status is 2 opens the detail screen, and it is passed under
                // the key "camera_bean".
                if (cameraBeans.get(position).getDevicestatus() == 2) {
                    Intent intent = new Intent(CameraListActivity.this, CameraDetailActivity.class);
                    intent.putExtra("camera_bean", cameraBeans.get(position));
                    startActivity(intent);
                } else {
                    Toast.makeText(CameraListActivity.this, "设备不在线,", Toast.LENGTH_SHORT).show();
                    // For any status other than 0 or 1, a new connection is started for the tapped
                    // camera; for 0 and 1 nothing more happens.
                    if (cameraBeans.get(position).getDevicestatus() != 0 && cameraBeans.get(position).getDevicestatus() != 1) {
                        connectDevice(cameraBeans.get(position));
                    }
                }
            }
        });

        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item in each row's menu, the delete item that initMenu adds.
                if (index == 0) {
                    delete(cameraBeans.get(position));
                } else {
                    LogUitl.println(TAG + "setOnMenuItemClickListener", "sliding error");
                }
            }
        });

    }

    //初始化滑动删除所需要的组件
    private void initMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.mipmap.delete_sensor_bg);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        swipeMenuListView.setMenuCreator(creator);

    }
    //dp转px
    private int dp2px(int dp) {
        // applyDimension scales by display density and the cast truncates; for example, 90 dp is
        // 180 px at density 2.0 and 135 px at density 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void initData() {
        // Refills the shared list in place from the database, so the adapter sees the new contents
        // after notifyDataSetChanged.
        cameraBeans.clear();
        cameraBeans.addAll(CameraDao.getInstance(this).select());
        LogUitl.println(TAG + "initData", "cameraBeans.size = " + cameraBeans.size());
        // Shows the list by default; connectCamera switches back to the empty-state text through
        // NO_DEVICE when nothing was loaded.
        swipeMenuListView.setVisibility(View.VISIBLE);
        txtTipNoCamera.setVisibility(View.GONE);
        cameraListAdapter.notifyDataSetChanged();
        connectCamera();
    }

    public void connectCamera() {
        //判断链表是否为空
        if (cameraBeans != null && cameraBeans.size() > 0) {

            LogUitl.println(TAG + "connectCamera", "cameraBeans is unNull");
            // Only the first stored camera is connected automatically; the others connect when
            // tapped.
            connectDevice(cameraBeans.get(0));

        } else {
            handler.sendEmptyMessage(NO_DEVICE);
            LogUitl.println(TAG + "connectCamera", "cameraBeans is null");
        }

    }

    private void connectDevice(final CameraBean cameraBean) {

        // Init runs on the calling thread each time, before a background thread calls StartPPPP
        // with the device id, user "admin" and the camera's password. The returned result is only
        // logged.
        NativeCaller.Init();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = NativeCaller.StartPPPP(cameraBean.getDevice_id(),
                        "admin", cameraBean.getDevicePwd(), 10, "");       //注册设备
                LogUitl.println(TAG + "connectDevice", "deviceId = " + cameraBean.getDevice_id() + "result = " + result);
            }
        }).start();
    }

    private void cameraStatus(String deviceId, int status) {

        // Every entry whose id matches is updated, while entries that don't match only produce a
        // log line.
        for (int i = 0; i < cameraBeans.size(); i++) {
            LogUitl.println(TAG + "cameraStatus", "cameraBeans.size = " + cameraBeans.size());
            if (deviceId.equals(cameraBeans.get(i).getDevice_id())) {
                LogUitl.println(TAG + "cameraStatus", "deviceId = " + deviceId);
                // Status 2 is stored. The camera is then asked for its status through
                // cameraTransfer, and for its system parameters through PPPPGetSystemParams with
                // code 4.
                if (status == 2) {
                    cameraBeans.get(i).setDevicestatus(status);
                    cameraListAdapter.notifyDataSetChanged();

                    cameraTransfer(cameraBeans.get(i));
                    NativeCaller.PPPPGetSystemParams(cameraBeans.get(i).getDevice_id(), 4);

                } else {
                    cameraBeans.get(i).setDevicestatus(status);
                    cameraListAdapter.notifyDataSetChanged();
                    //此处直接调StopPPPP
                    if (status == 5 || status == 3 || status == 6 || status == 7 || status == 8) {
                        NativeCaller.StopPPPP(deviceId);
                    }
                }
            } else {
                LogUitl.println(TAG + "cameraStatus", "deviceId unEquals cameraBeans.get(i).getDevice_id()");
            }
        }
    }

    private void cameraTransfer(CameraBean cameraBean) {
        // Builds a get_status.cgi query that uses "admin" and the camera password twice; for a
        // password X it reads get_status.cgi?loginuse=admin&loginpas=X&user=admin&pwd=X.
        String cmd = "get_status.cgi?" + "loginuse=admin&loginpas="
                + cameraBean.getDevicePwd()
                + "&user=admin&pwd="
                + cameraBean.getDevicePwd();
        LogUitl.println(TAG + "cameraTransfer", "deviceId = " + cameraBean.getDevice_id());
        NativeCaller.TransferMessage(cameraBean.getDevice_id(), cmd, 1);
    }

    private void delete(final CameraBean cameraBean) {
        // Nothing is deleted until the positive button is pressed; the negative button only
        // dismisses the dialog.
        Dialog dialog = new AlertDialog.Builder(this).setTitle("确认").setIcon(R.mipmap.delete_sensor_bg).setMessage("确认删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the database row whose camera_id column equals this camera's
                        // device id.
                        CameraDao.getInstance(CameraListActivity.this).delete("camera_id", cameraBean.getDevice_id());
                        dialog.dismiss();
                        Toast.makeText(CameraListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // The deleted camera is stopped here, whether connectCamera started it
                        // or it was connected by a tap.
                        NativeCaller.StopPPPP(cameraBean.getDevice_id());
                        // Reloading rebuilds the list from the database, then either reconnects
                        // the first remaining camera or shows the empty-state text.
                        initData();

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        dialog.show();

    }


    @Override
    public void BSMsgNotifyData(String did, int type, final int param) {

        // The notification type becomes message.what, so only type 0 reaches cameraStatus.
        // obtainMessage takes the message from the shared pool.
        Message message = handler.obtainMessage();
        message.what = type;
        message.arg1 = param;
        message.obj = did;
        LogUitl.println(TAG + "BSMsgNotifyData", "type = " + type + "status = " + param);
        handler.sendMessage(message);
    }

    @Override
    public void CameraStatus(String did, int status) {//用于判断设备是否在线，在线为2
        // Only logs; on this screen, status updates are applied through BSMsgNotifyData.
        LogUitl.println(TAG + "CameraStatus", "status = " + status + " did = " + did);
    }

    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {

    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback registered in onCreate, so BridgeService stops delivering to this
        // activity.
        BridgeService.setIpcamClientInterface(null);
        // Drops pending status and NO_DEVICE messages, so cameraStatus does not run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(CameraListActivity.this, BridgeService.class);
        // Stops BridgeService and then releases the native P2P layer with Free.
        stopService(intent);
        NativeCaller.Free();  //注销p2p
    }
}
