package com.calvemex.kuoer.smarthome.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calvemex.kuoer.smarthome.R;

public class NetworkDetectionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_detection);
	}
}
