/*
 * Opens the camera once its preview surface exists and hands frame work to CaptureActivityHandler.
 * onPause tears both down and onResume rebuilds them. The mode button only records wantedMode;
 * checkModeSwitch later applies it to CameraManager and restarts preview and decoding. The light
 * sensor feeds a running average into AppManager.
 */
package com.velsaria.app.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.velsaria.app.AppManager;
import com.velsaria.app.R;
import com.velsaria.app.UIHelper;
import com.velsaria.app.camera.CameraManager;
import com.velsaria.app.decoding.CaptureActivityHandler;
import com.velsaria.app.view.ViewfinderView;

/**
 * The scan screen: camera preview, viewfinder and the capture-mode button. Mode 0 scans small
 * labels (capturemode1), mode 1 large ones (capturemode2).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, SensorEventListener {

	/** Light readings are averaged over blocks of this many. */
	private static final int LIGHT_AVERAGE_COUNT = 5;

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	/**
	 * Mode the camera currently uses; it changes only in checkModeSwitch.
	 */
	private int captureMode = 0;
	/**
	 * Mode the user last picked; it may differ from captureMode until the next checkModeSwitch.
	 */
	private int wantedMode = 0;
	private Button modeButton;
	private SensorManager sensorManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.capture);
		AppManager.getAppManager().addActivity(this);
		// CameraManager must be initialised before the surface callbacks call openDriver; it
		// starts in mode 0.
		CameraManager.init(getApplication(), captureMode);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		modeButton = (Button) findViewById(R.id.btnms1);
		modeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between 0 and 1 and relabels the button without touching the camera, so
				// a quick double press cancels itself.
				wantedMode = wantedMode == 0 ? 1 : 0;
				modeButton.setText(wantedMode == 0 ? R.string.capturemode1 : R.string.capturemode2);
			}
		});
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived a pause, the camera opens now. Otherwise surfaceCreated opens
		// it, and hasSurface keeps it from opening twice.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Older Android versions need push buffers for a camera preview surface; later
			// versions ignore the call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		// Phones without a light sensor simply get no light readings.
		if (light != null) {
			sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		if (handler != null) {
			// Stopped and dropped before the driver closes, so the next initCamera builds a fresh
			// handler.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// A false return and an exception end with the same toast and no handler, leaving the
			// screen without scanning.
			if (!CameraManager.get().openDriver(surfaceHolder)) {
				UIHelper.ToastMessage(this, R.string.camera_close);
				return;
			}
		} catch (Exception e) {
			UIHelper.ToastMessage(this, R.string.camera_close);
			return;
		}
		// Created only after the camera opened.
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/** Applies a capture mode that the user chose with btnms1 since the last frame. */
	public void checkModeSwitch() {
		if (wantedMode != captureMode) {
			captureMode = wantedMode;
			CameraManager.get().setParam(captureMode);
			// Needs a live handler; the new mode is set on CameraManager first, so the restarted
			// preview uses it.
			handler.swtichModePreviewAndDecode();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		AppManager am = AppManager.getAppManager();
		// Averages in blocks of five, with the count and sum kept in AppManager. Readings 10, 20,
		// 30, 40, 50 store averages 10, 15, 20, 25, 30; then count and sum reset and the sixth
		// reading starts a new block.
		int count = am.getLightCountNum() + 1;
		float sum = am.getLightCountData() + event.values[0];
		am.setCurLightData(sum / count);
		if (count >= LIGHT_AVERAGE_COUNT) {
			count = 0;
			sum = 0;
		}
		am.setLightCountNum(count);
		am.setLightCountData(sum);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
