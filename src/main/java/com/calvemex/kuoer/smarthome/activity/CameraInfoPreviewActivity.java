/*
 * Shows, for the camera passed in the launching intent, how many pictures and videos are stored in
 * that camera's folders on external storage, plus a time string cut from a stored file name. Each
 * onResume starts a background thread that scans the takepic and video folders and counts files of
 * at least 1024 bytes. The thread posts the counts and time strings in one bundled message to
 * updateHandler, which writes them into the text views on the main thread. onPause interrupts the
 * latest scan thread. Tapping either summary row opens PictureAndVideoActivity with the same
 * camera and a "from" flag, and the back icon closes the screen.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.util.Util;
import com.calvemex.kuoer.smarthome.bean.CameraBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraInfoPreviewActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "CameraInfoPreviewActivity";
    private TextView tvTitle,tvPicsCount,tvVideosCount,tvPicUpdateTime,tvVideoUpdateTime;
    private ImageView ivBack,ivPicPreview,ivVideoPreview;
    /**
     * Holds the most recent scan thread so that onPause can interrupt it; each onResume replaces
     * it with a new one.
     */
    private Thread updateThread;
    private RelativeLayout rlPicPreView,rlVideoPreView;
    private CameraBean cameraBean;
    /**
     * Last counts delivered by updateHandler, written on the main thread when a scan result
     * arrives.
     */
    private int videosCount,picturesCount;

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_info_preview);
        Intent intent = getIntent();
        if (intent != null){
            // Reads the camera under the same "camerabean" key that onClick uses when passing it
            // on; when the extra is absent, only an error is logged.
            cameraBean = intent.getParcelableExtra("camerabean");
            if (cameraBean == null){
                Log.e(TAG, "camerabean is null !" );
            }
        }else {
            Log.e(TAG, "intent is null !!" );
        }
        // initView must run before initClick, because initClick registers listeners on the views
        // that initView finds.
        initView();
        initClick();
    }
    private void updateView(){
        // The folder scan and per-file opening run off the main thread, and the results return
        // only through updateHandler, since views must not be touched here.
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String pictureLastUpdateTime = "";
                String videoLastUpdateTime = "";
                int picCount = 0;
                int videoCount = 0;
                List<File> pictureFileList = new ArrayList<>();
                List<File> fileList = new ArrayList<>();
                //根据路径获取文件的大小
                File picDir = new File(Environment.getExternalStorageDirectory(), "ipcameracao/"+  Util.toCase(cameraBean.getDevice_id()) +"/takepic");
                // Creating a missing folder lets a camera with no files yet produce an empty
                // listing and zero counts.
                if(!picDir.exists()){
                    picDir.mkdirs();
                }
                File[] picFiles = picDir.listFiles();
                // listFiles can return null, for example on an I/O error, so the null test in the
                // loop condition yields zero files instead of an exception.
                for (int i = 0;picFiles != null && i < picFiles.length;i++){
                    File listedFile = picFiles[i];
                    try {
                        FileInputStream fis;
                        fis = new FileInputStream(listedFile);
                        // available() on a freshly opened FileInputStream is taken as the file's
                        // byte count, and the stream is closed right away because only this number
                        // is needed.
                        int size = fis.available();
                        fis.close();
                        //获取文件大小。单位b
                        Log.d("tag","size is "+size);
                        // Files under 1024 bytes are neither counted nor listed; for example, a
                        // 900-byte file is skipped while a 2048-byte one is counted and kept.
                        if (size >= 1024){
                            //图片数量
                            picCount++;
                            pictureFileList.add(listedFile);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (picCount > 0){
                    // listFiles gives no guaranteed order, so which qualifying file supplies the
                    // time depends on the order of the listing.
                    for(int j = 0;j < pictureFileList.size();j ++){
                        File file = pictureFileList.get(j);
                        if (file.getName().length() > 27){//防止出现损坏的图片时候出现闪退
                            // For a 28-character name, substring(16, 26) returns the ten
                            // characters at indices 16 to 25; names of 27 or fewer characters are
                            // passed over.
                            pictureLastUpdateTime = file.getName().substring(16, 26);
                            break;
                        }

                    }
                }
                //根据路径获取文件的大小
                File videoDir = new File(Environment.getExternalStorageDirectory(), "ipcameracao/"+  Util.toCase(cameraBean.getDevice_id()) +"/video");
                if(!videoDir.exists()){
                    videoDir.mkdirs();
                }
                File[] videoFiles = videoDir.listFiles();
                for (int i = 0;videoFiles != null && i < videoFiles.length;i++){
                    File listedFile = videoFiles[i];
                    try {
                        FileInputStream fis;
                        fis = new FileInputStream(listedFile);
                        int size = fis.available();
                        fis.close();
                        //获取文件大小。单位b
                        Log.d("tag","size is "+size);
                        if (size >= 1024){
                            //视频数量
                            videoCount++;
                            fileList.add(listedFile);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (videoCount > 0){
                    for(int j = 0;j < fileList.size();j ++){
                        File file = fileList.get(j);
                        // This follows the same selection as for pictures, but a name needs only
                        // more than 12 characters; for example, a 13-character name qualifies.
                        if (file.getName().length() > 12){//防止出现损坏的文件时候出现闪退
                            // The time is the first ten characters of the name of the file that
                            // passed the length check.
                            videoLastUpdateTime = file.getName().substring(0, 10);
                            break;
                        }

                    }
                }
                // Both time strings stay empty when no file qualifies. The bundle keys set below
                // must match the keys read in updateHandler.
                Message msg = new Message();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("picturesCount",picCount);
                bundle.putString("pictureLastUpdateTime",pictureLastUpdateTime);
                bundle.putInt("videosCount",videoCount);
                bundle.putString("videoLastUpdateTime",videoLastUpdateTime);
                msg.setData(bundle);
                updateHandler.sendMessage(msg);

            }
        });
        updateThread.start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A fresh scan runs on every resume, so the counts are rebuilt after returning from
        // PictureAndVideoActivity or any other screen.
        updateView();
        tvTitle.setText(cameraBean.getDeviceName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (updateThread != null){
            // Interrupts the scan thread started by the matching onResume.
            updateThread.interrupt();
        }
    }

    private void initClick() {
        ivBack.setOnClickListener(this);
        rlPicPreView.setOnClickListener(this);
        rlVideoPreView.setOnClickListener(this);
    }
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper, and handleMessage may update views.
     */
    private Handler updateHandler = new Handler() {
        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 is the only code the scan thread sends; any other code is only logged.
            switch (msg.what){
                case 0:
                    Bundle bundle = msg.getData();
                    picturesCount = bundle.getInt("picturesCount");
                    String picTime = bundle.getString("pictureLastUpdateTime");
                    videosCount = bundle.getInt("videosCount");
                    String videoTime = bundle.getString("videoLastUpdateTime");
                    tvPicsCount.setText("图片(" + picturesCount + ")");
                    // An empty time string is shown as is, which clears the text, instead of
                    // showing the label with nothing after it.
                    if (picTime.isEmpty())
                        tvPicUpdateTime.setText(picTime);
                    else
                        tvPicUpdateTime.setText("最近更新时间:" + picTime);
                    tvVideosCount.setText("录像(" + videosCount + ")");
                    if (videoTime.isEmpty())
                        tvVideoUpdateTime.setText(videoTime);
                    else
                        tvVideoUpdateTime.setText("最近更新时间:" + videoTime);
                    break;
                default:
                    Log.e(TAG , "获取信息错误！");
                    break;
            }
        }
    };
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.activity_camera_info_preview_title);
        ivBack = (ImageView) findViewById(R.id.activity_camera_info_preview_image);
        ivPicPreview = (ImageView) findViewById(R.id.activity_camera_info_preview_pic);
        ivVideoPreview = (ImageView) findViewById(R.id.activity_camera_info_preview_video);
        rlPicPreView = (RelativeLayout) findViewById(R.id.rl_activity_camera_info_preview_pictures);
        rlVideoPreView = (RelativeLayout) findViewById(R.id.rl_activity_camera_info_preview_videos);
        tvPicsCount = (TextView) findViewById(R.id.activity_camera_info_preview_pic_count);
        tvVideosCount = (TextView) findViewById(R.id.activity_camera_info_preview_videos_count);
        tvPicUpdateTime = (TextView) findViewById(R.id.activity_camera_info_preview_pic_update_time);
        tvVideoUpdateTime = (TextView) findViewById(R.id.activity_camera_info_preview_video_update_time);


    }

    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the three ids handled are the ones registered in
        // initClick.
        switch (v.getId()){
            case R.id.activity_camera_info_preview_image:
                finish();
                break;
            case R.id.rl_activity_camera_info_preview_pictures://图片
                Intent intent1 = new Intent(this,PictureAndVideoActivity.class);
                Bundle bundle = new Bundle();
                // "from" is 0 for the pictures row and 1 for the videos row; the next screen
                // receives it in a nested bundle under "bundle", with the camera under
                // "camerabean".
                bundle.putInt("from",0);
                intent1.putExtra("camerabean",cameraBean);
                intent1.putExtra("bundle",bundle);
                startActivity(intent1);
                break;
            case R.id.rl_activity_camera_info_preview_videos://视频
                Intent intent2 = new Intent(this,PictureAndVideoActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("from",1);
                intent2.putExtra("camerabean",cameraBean);
                intent2.putExtra("bundle",bundle1);
                startActivity(intent2);
                break;
            default:
                Log.e(TAG, "点击事件错误！" );

        }
    }
}
