/*
 * Shows a title and a content text taken from the launching Intent's extras, and closes when the
 * confirm button is tapped.
 */
package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvemex.kuoer.smarthome.R;

public class GatewayPushActivity extends Activity {
    private Bundle bundle;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnCertain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_push);
        initView();
    }

    private void initView(){
        tvTitle = (TextView)findViewById(R.id.tv_gateway_push_title);
        tvContent = (TextView)findViewById(R.id.tv_gateway_push_content);
        btnCertain = (Button)findViewById(R.id.btn_gateway_push_certain);

        bundle = getIntent().getExtras();
        // When the extras are missing or empty, the layout's own text stays and the button gets no
        // listener, so tapping it does not close the screen.
        if(bundle != null && bundle.size()>0){
            tvTitle.setText(bundle.getString("title"));
            tvContent.setText(bundle.getString("content"));
            btnCertain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
