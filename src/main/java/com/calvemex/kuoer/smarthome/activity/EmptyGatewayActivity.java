/*
 * Offers three ways forward when the user has no gateway: add one, continue in guest mode, or wait
 * for an invitation. Adding opens the gateway-check screen on top of this one. Guest mode asks for
 * confirmation first and then replaces this screen with the main screen. Waiting starts the
 * sub-add screen for a result and, only on RESULT_OK, replaces this screen with the gateway
 * finder.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;

public class EmptyGatewayActivity extends Activity {
    /**
     * Request code that ties the wait-for-invitation launch to its result in onActivityResult.
     */
    private static final int WAITINVITED_RESQUEST = 1;
    private TextView tvTitle;
    private ImageView ivExit, ivAction;
    private Button addGateway, guestMode, waitInvited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_gateway);
        initNavigation();
        initView();
    }

    /**
     * 初始化头部导航栏
     */
    private void initNavigation() {
        ivExit = (ImageView) findViewById(R.id.iv_navigation_has_menu_back);
        tvTitle = (TextView) findViewById(R.id.tv_navigation_has_menu_title);
        ivAction = (ImageView) findViewById(R.id.imageView_navigation_has_menu_menu);

        // The back and menu icons are hidden, so the navigation bar shows only the title and
        // offers no way out.
        ivExit.setVisibility(View.GONE);
        ivAction.setVisibility(View.GONE);
        tvTitle.setText(R.string.gateway_list);
    }

    private void initView() {
        addGateway = (Button) findViewById(R.id.btn_add_gateway);
        guestMode = (Button) findViewById(R.id.btn_guest_mode);
        waitInvited = (Button) findViewById(R.id.btn_gateway_invite);
        addGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // This screen is not finished here, so returning from the gateway check lands back
                // on it.
                intent.setClass(getApplicationContext(), CheckGatewayStateActivity.class);
                startActivity(intent);

            }
        });
        guestMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //提示用户未选择网关，确认后进入主页
                AlertDialog.Builder builder = new AlertDialog.Builder(EmptyGatewayActivity.this);
                // The dialog warns that entering the main screen without a gateway causes data
                // errors and asks whether to continue.
                builder.setTitle("提示");
                builder.setMessage("未选择网关进入主页，会出现数据异常，是否进入？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intentMain = new Intent();

                        intentMain.setClass(getApplicationContext(), MainActivity.class);
                        startActivity(intentMain);
                        // Finishing after starting MainActivity removes this screen from the back
                        // stack.
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the user stays on this screen.
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        waitInvited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EmptyGatewayActivity.this, SubAddGatewayActivity.class);
                startActivityForResult(intent, WAITINVITED_RESQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match; a cancelled or any other result leaves this screen unchanged.
        if (resultCode == RESULT_OK && requestCode == WAITINVITED_RESQUEST) {
            startActivity(new Intent(this, GatewayFinderActivity.class));
            finish();
        }
    }
}
