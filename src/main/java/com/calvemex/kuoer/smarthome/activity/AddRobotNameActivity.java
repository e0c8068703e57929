/*
 * Asks for a new scene name. Tapping complete returns the typed text under EXTRA_ROBOT_NAME with
 * RESULT_OK and closes the screen. The back arrow closes it without setting a result, so the
 * caller sees the default cancelled result and no name.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;

public class AddRobotNameActivity extends Activity {

    private ImageView ivBack;
    private TextView tvTitle,tvComplete;
    private EditText et_add_robot_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_robot_name);
        initNavigation();
    }

    private void initNavigation(){
        ivBack = (ImageView) findViewById(R.id.iv_back_menuText);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText("添加场景名称");
        et_add_robot_name = (EditText) findViewById(R.id.et_add_robot_name);
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is passed back exactly as typed, including when it is empty.
                intent.putExtra(Constants.EXTRA_ROBOT_NAME,et_add_robot_name.getText().toString());

                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
