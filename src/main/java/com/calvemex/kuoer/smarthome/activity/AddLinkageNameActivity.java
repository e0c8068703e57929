/*
 * Asks for a scene name and returns it to the calling activity. Tapping complete puts the typed
 * text under Constants.EXTRA_LINKAGE_NAME with RESULT_OK and finishes. The back button finishes
 * without setting a result, so the caller sees RESULT_CANCELED.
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

public class AddLinkageNameActivity extends Activity {

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private EditText et_add_linkage_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_linkage_name);
        initNavigation();
    }

    private void initNavigation() {
        ivBack = (ImageView) findViewById(R.id.iv_back_menuText);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_menuText);
        tvTitle.setText("添加场景名称");
        et_add_linkage_name = (EditText) findViewById(R.id.et_add_linkage_name);
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The text is returned as typed, with no trimming or empty check, so an empty name
                // still comes back with RESULT_OK.
                result.putExtra(Constants.EXTRA_LINKAGE_NAME, et_add_linkage_name.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
