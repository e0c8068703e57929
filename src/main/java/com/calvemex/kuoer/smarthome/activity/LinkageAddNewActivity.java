/*
 * Edits the name of an existing linkage before LinkageEditActivity opens. The name, linkage id and
 * "triggered" value arrive as extras. The name prefills the field, and the id and triggered value
 * are kept untouched to be forwarded. Tapping the name row opens AddLinkageNameActivity for a
 * result that replaces the name. Next passes the trimmed name with the id and triggered value to
 * the edit screen and finishes this one.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.kuoer.smarthome.R;
import com.calvemex.kuoer.smarthome.app.Constants;

public class LinkageAddNewActivity extends Activity {
    private static final int REQUEST_LINK_NAME = 1;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private LinearLayout ll_add_linkage;
    private TextView tvName;
    private String linkageName;
    private String linkageId;
    private String triggered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_add);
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
        tvTitle.setText(R.string.linkage_edit);
        tvComplete = (TextView) findViewById(R.id.tv_complete_menuText);
        tvComplete.setText("下一步");
        tvName = (TextView) findViewById(R.id.tv_linkage_add);

        // An absent extra gives null here. With no name extra the field starts empty, so Next is
        // blocked until a name is picked.
        Intent intent = getIntent();
        linkageName = intent.getStringExtra(Constants.EXTRA_LINKAGE_NAME);
        linkageId = intent.getStringExtra(Constants.EXTRA_LINKAGE_ID);
        // Not read anywhere on this screen; it is only forwarded to LinkageEditActivity.
        triggered = intent.getStringExtra("triggered");
        tvName.setText(linkageName);

        tvComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkageAddNewActivity.this, LinkageEditActivity.class);
                // The trimmed text is checked, so a name of only spaces is treated as no name and
                // blocks the next step.
                if (tvName.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplication(), "请输入联动名称", Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra(Constants.EXTRA_LINKAGE_NAME, tvName.getText().toString()
                            .trim());
                    // The id and triggered value go out as they arrived, so the edit screen gets
                    // the same linkage even after the name changes.
                    intent.putExtra(Constants.EXTRA_LINKAGE_ID, linkageId);
                    intent.putExtra("triggered",triggered);
                    startActivity(intent);
                    finish();
                }
            }
        });
        ll_add_linkage = (LinearLayout) findViewById(R.id.ll_linkage_add);
        ll_add_linkage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LinkageAddNewActivity.this, AddLinkageNameActivity.class);
                startActivityForResult(intent, REQUEST_LINK_NAME);
            }
        });

    }

    /**
     * A picked name replaces the prefilled one only on RESULT_OK for this request. Cancelling
     * keeps the name that came in the intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LINK_NAME && resultCode == RESULT_OK) {
            String name = data.getStringExtra(Constants.EXTRA_LINKAGE_NAME);
            tvName.setText(name);
        }
    }

}
