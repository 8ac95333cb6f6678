/*
 * Locked to portrait and registered with AppManager; tapping imageKnow starts CaptureActivity on
 * top, leaving this screen on the back stack.
 */
package com.velsaria.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.velsaria.app.AppManager;
import com.velsaria.app.R;

/** Tells how to hold the label; its button opens the scan screen. */
public class WelcomeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.welcome);
		AppManager.getAppManager().addActivity(this);
		findViewById(R.id.imageKnow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, CaptureActivity.class));
			}
		});
	}
}
