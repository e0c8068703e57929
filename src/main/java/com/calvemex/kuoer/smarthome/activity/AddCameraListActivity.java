/*
 * Shows the cameras passed in through the "camera_beans" intent extra as a list and lets the user
 * bind one by tapping its item button. The tap handler asks CameraDao for a stored camera with the
 * same device id. If one is found it reports that the device already exists; otherwise it inserts
 * the camera and closes the screen. The activity and its SearchListAdapter share the cameraBeans
 * list, so a position from the click callback indexes straight into it.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.activity.adapter.SearchListAdapter;
import com.calvemex.kuoer.smarthome.bean.CameraBean;
import com.calvemex.kuoer.smarthome.database.CameraDao;

import java.util.ArrayList;

public class AddCameraListActivity extends Activity {

    private static final String TAG = "AddCameraListActivity";
    private ListView searchListView;
    private SearchListAdapter searchListAdapter;
    /**
     * Shared with the adapter by reference, so it must be filled in onCreate before initView
     * builds the adapter.
     */
    private ArrayList<CameraBean> cameraBeans = new ArrayList<>();

    private ImageView ivBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_list);
        // Clearing first keeps the list equal to the extra, with no stale entries on a repeated
        // onCreate.
        cameraBeans.clear();
        cameraBeans.addAll(getIntent().getParcelableArrayListExtra("camera_beans"));
        initView();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        searchListView = (ListView) findViewById(R.id.list_search_camera);
        searchListAdapter = new SearchListAdapter(this, cameraBeans);
        searchListView.setAdapter(searchListAdapter);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchListAdapter.setClickListener(new SearchListAdapter.OnItemButtonClickListener() {
            @Override
            public void click(int position) {
                // The position comes from the adapter, which is built on this same list, so it is
                // a valid index here.
                CameraBean cameraBean = cameraBeans.get(position);
                // Only bind cameras that are not stored yet
                CameraBean device = CameraDao.getInstance(AddCameraListActivity.this)
                        .select("camera_id", cameraBean.getDevice_id());
                // A camera counts as stored when the returned bean has a non-null, non-empty
                // device id. A bean whose id is null or "" means no match, and the camera is
                // inserted.
                String device_id = device.getDevice_id();
                if (device_id != null && !device_id.equals("")) {
                    Toast.makeText(AddCameraListActivity.this, "设备已存在", Toast.LENGTH_SHORT).show();
                } else {
                    CameraDao.getInstance(AddCameraListActivity.this).insert(cameraBean);
                    Toast.makeText(AddCameraListActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                    // Only a successful bind closes the screen. On a duplicate the list stays open
                    // so the user can pick another camera.
                    finish();
                }
            }
        });
    }
}
