/*
 * Changes the password of one camera, passed in the intent as a Parcelable. On start it registers
 * itself as the BridgeService callback and asks the camera for its user settings. Once these
 * arrive, successFlag unlocks the Done button. Done checks the inputs and sends the new password
 * with the loaded operator and admin values. It then saves the updated camera record on a
 * background thread. Native and save results are turned into messages on two handlers, which show
 * the outcome. On a reported success, the camera is rebooted and its new details are broadcast.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.database.DBHelper;
import com.calvemex.kuoer.smarthome.service.BridgeService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

public class PassWordSettingActivity extends Activity implements View.OnClickListener,BridgeService.UserInterface{
    private static final String TAG = "PassWordSettingActivity";

    private EditText etPrimaryPwd,etNewPwd,etNewPwdTwice;//修改密码操作界面
    private ImageView ivBack;//返回按钮
    private TextView tvDone;//完成按钮
    private CameraBean cameraBean;
    private ProgressDialog progressDialog;//提示用户正在获取摄像头参数
    private DBHelper dbHelper;//摄像头特征数据库
    private List<CameraBean> list;
    /**
     * Runs only the database update, so the main thread is not blocked; it reports through
     * saveHandler.
     */
    private Thread saveThread;//摄像头修改成功后同步数据库线程
    /**
     * The admin and operator values are filled by callBackUserParams and sent back unchanged, so
     * changing the password does not clear those accounts.
     */
    private String visitorName = "";
    private String visitorPwd = "";
    private String adminName = "";
    private String adminPwd = "";
    private String operatorName = "";
    private String operatorPwd = "";
    /**
     * FAILED and SUCCESS equal the result codes passed through from callBackSetSystemParamsResult;
     * PARAMS marks that the user settings have been loaded.
     */
    private final int FAILED = 0;
    private final int SUCCESS = 1;
    private final int PARAMS = 3;

    /**
     * Stays false until the PARAMS message arrives, which keeps Done from sending settings built
     * from empty admin and operator fields.
     */
    private boolean successFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_word_setting);
        // 获取Intent对象
        Intent intent = getIntent();
        // Used later: a missing bean is only logged here.
        if(intent != null){
            // 获取传递的摄像头数据
            cameraBean = intent.getParcelableExtra("camerabean");
            if (cameraBean == null) {
                Log.e(TAG, "camerabean is null !");
            }
        }else {
            Log.e(TAG, "intent is null !!");
        }
        //布局初始化
        init();
        //设置用户密码回调
        BridgeService.setUserInterface(this);
        //获取用户参数
        NativeCaller.PPPPGetSystemParams(cameraBean.getDevice_id(), 4);
    }


    /**
     * 初始化布局文件
     */
    private void init() {
        list = new ArrayList<>();
        dbHelper = DBHelper.getInstance(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.user_getparams));
        // Stays up until the PARAMS message arrives with the camera's user settings.
        progressDialog.show();

        etPrimaryPwd = (EditText) findViewById(R.id.activity_pass_word_setting_editext_primary);
        etNewPwd = (EditText) findViewById(R.id.activity_pass_word_setting_editext_new);
        etNewPwdTwice = (EditText) findViewById(R.id.activity_pass_word_setting_editext_new_twice);
        ivBack = (ImageView) findViewById(R.id.activity_pass_word_setting_image);
        tvDone = (TextView) findViewById(R.id.activity_pass_word_setting_done);

        ivBack.setOnClickListener(this);
        tvDone.setOnClickListener(this);
    }


    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // 获取密码编辑框的值，初始化属性值。
        String primarys = etPrimaryPwd.getText().toString().trim();
        // Inputs are read and trimmed on every click, the back button included; surrounding spaces
        // are never part of a password.
        String news = etNewPwd.getText().toString().trim();
        String newsTwice = etNewPwdTwice.getText().toString().trim();


        switch (v.getId()) {
            case R.id.activity_pass_word_setting_image://回退
                finish();
                break;
            case R.id.activity_pass_word_setting_done://完成
                // The checks run in order: each field not empty, the two new entries equal, the
                // original matching the stored password, then the settings loaded.
                if(primarys.isEmpty()) {//判断摄像头原始密码输入框是否为空
                    showToast("原始密码不能为空");
                }else if(news.isEmpty()) {//判断输入的新密码是否为空
                    showToast("新密码不能为空");
                } else if(newsTwice.isEmpty()) {//判断输入的二次输入的新密码是否为空
                    showToast("再次输入密码不能为空");
                }else if(news.equals(newsTwice)){//判断输入的两次新密码是否一致
                    // Compares against the password stored in the bean, not against the camera
                    // itself.
                    if(cameraBean.getDevicePwd().equals(primarys)){//判断原始密码输入是否正确
                        if(successFlag){
                            // 显示正在进行密码的设置
                            progressDialog.setMessage("正在修改密码中");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.show();
                            done(news);//执行密码设置功能
                        }else{
                            showToast("密码设置失败");
                        }
                    }else{
                        showToast("原始密码不正确");
                    }
                }else {//输入新密码不一致
                    showToast("两次输入的新密码不一致");
                }
                break;
            default:
                break;
        }

    }



    /**
     * 完成操作
     * @param currentPwd 新密码
     */
    private void done(String currentPwd) {
        // 添加修改摄像机信息修改参数
        // 设置访客用户名和密码
        visitorName = "admin";
        visitorPwd = currentPwd;
        // Updated before the native call and the save, so the database row written below holds the
        // new password.
        cameraBean.setDevicePwd(currentPwd);
        // 修改摄像头信息
        NativeCaller.PPPPUserSetting(cameraBean.getDevice_id(), visitorName,
                visitorPwd, operatorName, operatorPwd, adminName, adminPwd);

        // The database update runs off the main thread; 0 means saved and 1 means SQLException,
        // both sent to saveHandler.
        saveThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    dbHelper.getMyCameraDao().update(cameraBean);
                    saveHandler.sendEmptyMessage(0);
                } catch (SQLException e) {
                    e.printStackTrace();
                    saveHandler.sendEmptyMessage(1);
                }

            }
        });
        saveThread.start();
    }


    /**
     * 提示信息
     * @param str 提示内容
     */
    private void showToast(String str){
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }



    /**
     * 主线程消息通讯
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Filled both by the camera's result codes and by the internal PARAMS signal.
            switch (msg.what) {
                case FAILED:
                    showToast("用户设置失败");
                    break;
                case SUCCESS:// 用户设置成功后重启摄像头，并广播新的用户信息
                    showToast("用户设置成功,摄像机正在重启");
                    NativeCaller.PPPPRebootDevice(cameraBean.getDevice_id());
                    Log.d("info", "user:" + adminName);
                    // Limited to this app's package, so only its own receivers get the new
                    // credentials.
                    Intent intent = new Intent("object.ipcam.client.camerainforeceiver");
                    intent.setPackage(getPackageName());
                    intent.putExtra("camera_name","admin");
                    intent.putExtra("cameraid", cameraBean.getDevice_id());
                    intent.putExtra("camera_user", adminName);
                    intent.putExtra("camera_pwd", adminPwd);
                    intent.putExtra("camera_old_id", cameraBean.getDevice_id());
                    intent.putExtra("camera_option",3);
                    // Posted on mHandler with a 3-second delay, so it still fires after finish()
                    // below closes the screen.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendBroadcast(intent);
                        }
                    },3000);
                    finish();
                    break;
                // Enables Done and closes the loading dialog; with no break it falls into default,
                // which does nothing.
                case PARAMS:
                    successFlag = true;
                    if(progressDialog.isShowing()){
                        progressDialog.cancel();
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void callBackUserParams(String did, String user1, String pwd1,
                                   String user2, String pwd2, String user3, String pwd3) {
        Log.e("用户信息", "管理员名称" + adminName);
        // user3 and pwd3 are stored as the admin account and user2 and pwd2 as the operator; the
        // values are kept for done() to send back.
        adminName = user3;
        adminPwd = pwd3;
        operatorName = user2;
        operatorPwd = pwd2;
        // Passing through mHandler moves the flag change and the dialog dismissal onto the main
        // thread.
        mHandler.sendEmptyMessage(PARAMS);
    }



    /**
     * 摄像机密码修改返回信息
     * @param did 摄像机ID
     * @param paramType 参数类型
     * @param result 设置结果
     */
    @Override
    public void callBackSetSystemParamsResult(String did, int paramType,
                                              int result) {
        // The result becomes the message code as is: 0 goes to FAILED, 1 to SUCCESS, and any other
        // value reaches default and is ignored.
        mHandler.sendEmptyMessage(result);
    }


    @Override
    public void callBackPPPPMsgNotifyData(String did, int type, int param) {

    }



    /**
     * Both outcomes close the progress dialog; only a successful save also closes the screen.
     */
    private Handler saveHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progressDialog.cancel();
                    showToast("修改成功，下次生效");
                    finish();
                    break;
                case 1:
                    progressDialog.cancel();
                    showToast("修改失败");
                    break;

                default:
                    break;
            }
        }
    };
}
