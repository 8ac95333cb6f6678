/*
 * Launch activity that registers itself with AppManager, warns when offline, starts location
 * lookup, and stores the device, SIM serial and subscriber IDs plus the IWXAPI and Tencent objects
 * in AppManager. It also schedules an update check, and its image button opens WelcomeActivity
 * only while a network is available.
 */
package com.velsaria.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.Ixteza.UpdateManager;
import com.velsaria.app.ui.Location;
import com.velsaria.app.ui.WelcomeActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class Main extends Activity {
	AppContext appContext;
	UpdateManager manager;
	Boolean flag;
	/**
	 * Built with the activity on the main thread, so the handler uses the main looper and
	 * checkUpdate runs on the UI thread even though a worker thread posts the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { // 更新UI
			case 123:
				manager.checkUpdate();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppManager.getAppManager().addActivity(this);
		appContext=(AppContext)getApplication();
		if(!appContext.isNetworkConnected()){
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		
		// Each onCreate replaces any earlier Location; startlocate runs only while its bLocation
		// flag is false.
		AppManager.getAppManager().location = new Location(Main.this);
		if (!AppManager.getAppManager().location.bLocation) {
			AppManager.getAppManager().location.startlocate();
		}
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		String imel = tm.getSimSerialNumber();
		String imsi = tm.getSubscriberId();
		AppManager.getAppManager().setStrImei(imei);
		AppManager.getAppManager().setStrImel(imel);
		AppManager.getAppManager().setStrImsi(imsi);
		// manager must be set before getApkData, because the posted message makes the handler call
		// manager.checkUpdate().
		manager = new UpdateManager(this);
		getApkData();// 获取更新信息

		AppManager.getAppManager().api = WXAPIFactory.createWXAPI(this,
				AppManager.getAppManager().getStrwxappid(), true);
		AppManager.getAppManager().api.registerApp(AppManager.getAppManager().getStrwxappid());

		AppManager.getAppManager().mTencent = Tencent.createInstance(AppManager.getQqappId(), this);
		ImageView btn_enter = (ImageView) findViewById(R.id.imageBtn);
		btn_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked again at tap time because it may have changed since
				// onCreate.
				if(!appContext.isNetworkConnected()){
					UIHelper.ToastMessage(Main.this, R.string.network_not_connected);
				}else{
					Intent intent = new Intent(Main.this, WelcomeActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 通知主线程检查更新
	 */
	public void getApkData() {
		new Thread() {
			public void run() {
				// The outer thread only starts this inner thread, which posts message 123 for the
				// handler to act on.
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						// 触发检查更新
						msg.what = 123;
						handler.sendMessage(msg);
					}
				}).start();
			}

		}.start();
	}

}
