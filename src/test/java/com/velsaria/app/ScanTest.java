/*
 * Feeds synthetic NV21 preview frames through CaptureActivity's camera and decode pipeline under
 * Robolectric and checks the outcome. startCapture builds the activity, fires surfaceCreated so
 * the camera opens, and waits for AppManager's label-frame table. scan then reports a successful
 * focus and delivers one frame. It waits until either a new autofocus is requested, which follows
 * a failed decode, or an activity is queued, which follows an accepted code. The tests cover the
 * hand-off to ResultActivity, failure hints, lowered exposure, table reload, light hints, a camera
 * without preview sizes, colour conversion and the mode button.
 */
package com.velsaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velsaria.app.camera.CameraManager;
import com.velsaria.app.decoding.DecodeHandler;
import com.velsaria.app.decoding.DecodeThread;
import com.velsaria.app.ui.CaptureActivity;
import com.velsaria.app.ui.ResultActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ScanTest extends AppTestBase {
	static final int W = 640;
	static final int H = 480;
	static final String KNOWN = "VS-0001-2026";

	private ActivityController<CaptureActivity> controller;
	private CaptureActivity capture;
	private Camera camera;

	/** A preview frame (NV21, white) with a QR code of the text in its middle, or none for null. */
	static byte[] frame(String text) throws Exception {
		// NV21 holds a full luma plane followed by interleaved chroma at a quarter of the
		// resolution, so 640x480 needs 640*480*3/2 = 460800 bytes.
		byte[] nv21 = new byte[W * H * 3 / 2];
		// Luma 0xff is white, and chroma 0x80 is neutral, so the frame has no colour.
		Arrays.fill(nv21, 0, W * H, (byte) 0xff);
		Arrays.fill(nv21, W * H, nv21.length, (byte) 0x80);
		if (text != null) {
			// Only luma is darkened for the code's modules, while chroma stays neutral.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					if (m.get(x, y)) {
						// Puts the 160-pixel code's top-left corner at (W/2-80, H/2-80) = (240,
						// 160), which centres it in the frame.
						nv21[(H / 2 - 80 + y) * W + W / 2 - 80 + x] = 0;
					}
				}
			}
		}
		return nv21;
	}

	private void startCapture() throws Exception {
		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		capture = controller.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// surfaceCreated is fired by hand on every registered callback, so the activity opens
			// the camera.
			callback.surfaceCreated(holder);
		}
		camera = CameraManager.get().getCamera();
		// Waits for the table, then lets 200 more pass through runFor before scanning.
		runUntil("the label-frame table", () -> AppManager.getAppManager().GetUSBCodeData() != null);
		runFor(200);
	}

	/** Focus, one frame, and the decode thread's verdict handled on the main thread. */
	private void scan(byte[] frame) throws Exception {
		// The focus result comes first, then the frame.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(camera).invokePreviewCallback(frame);
		// hasRequestedAutoFocus turns true when the app asks to focus again after a failed decode,
		// and a queued activity means the code was accepted.
		runUntil("the verdict", () -> shadowOf(camera).hasRequestedAutoFocus()
				|| shadowOf(capture).peekNextStartedActivity() != null);
	}

	@After
	public void pauseCapture() {
		if (controller != null) {
			// Runs the activity's pause after each test that built one.
			controller.pause();
		}
	}

	@Test
	public void frameWithCodeEndsInResultWithBase64Result() throws Exception {
		Robolectric.buildActivity(Main.class).setup();
		startCapture();
		scan(frame(KNOWN));
		Intent result = shadowOf(capture).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		String judged = new String(java.util.Base64.getDecoder().decode(result.getStringExtra("txtFile")),
				StandardCharsets.UTF_8);
		StringBuilder hex = new StringBuilder();
		for (byte b : KNOWN.getBytes(StandardCharsets.UTF_8)) {
			hex.append(String.format("%02x", b));
		}
		// The record starts with "LB1;1;" and the hex of the code's UTF-8 bytes; VS-0001-2026
		// begins 56532d.
		assertTrue(judged, judged.startsWith("LB1;1;" + hex + ";"));
		assertTrue(judged.length() >= 80);
		assertNotNull(AppManager.getAppManager().getBitmap());
		assertFalse("no further autofocus", shadowOf(camera).hasRequestedAutoFocus());
		// An accepted scan stops location updates.
		assertFalse("locating stopped", AppManager.getAppManager().location.bLocation);
	}

	@Test
	public void frameWithoutCodeEndsInDecodeFailedAndNewAutofocus() throws Exception {
		startCapture();
		scan(frame(null));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}

	@Test
	public void everyThirdNoFrameFailureHintsAndEachLowersExposure() throws Exception {
		// The table is already non-null, so startCapture's wait passes at once and this table is
		// used.
		AppManager.getAppManager().SetUSBCodeData("1;2;30;60;20;40;");
		startCapture();
		String hint = "请将二维码和方框特征区同时置于扫描区域！";
		for (int i = 1; i <= 3; i++) {
			assertNull(ShadowToast.getTextOfLatestToast());
			scan(frame(KNOWN));
			// Each failure lowers exposure compensation by one, giving -1, -2 and -3.
			assertEquals(-i, camera.getParameters().getExposureCompensation());
		}
		// The hint appears only on the third failure, since no toast was present before each scan.
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}

	@Test
	public void emptyFrameTableIsFetchedAgain() throws Exception {
		// A scan with this table leads to a fresh fetch, and the reloaded value must equal the
		// trimmed contents of stubs/frames.txt.
		AppManager.getAppManager().SetUSBCodeData("0;");
		startCapture();
		scan(frame(KNOWN));
		runUntil("the reloaded table", () -> !"0;".equals(AppManager.getAppManager().GetUSBCodeData()));
		assertEquals(Files.readString(Paths.get("stubs/frames.txt")).trim(), AppManager.getAppManager().GetUSBCodeData());
	}

	@Test
	public void dimLightHintsOnEveryThirdMiss() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		AppManager.getAppManager().setLightData(100);
		startCapture();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] { 105 }).build());
		// The reading of 105 sent through the sensor shadow must reach AppManager unchanged.
		assertEquals(105, AppManager.getAppManager().getCurLightData(), 0);
		scan(frame(null));
		scan(frame(null));
		// Two misses bring no hint, and the third brings the light toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		scan(frame(null));
		assertEquals("请在光线明亮条件下进行鉴别,标签不要反光！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraWithoutPreviewSizesTellsTheUser() throws Exception {
		// The preview-size list cleared here is the one the activity's camera then reports, so the
		// finally block must restore 320x240 and 640x480 for later tests.
		ShadowCamera.ShadowParameters sizes = Shadow.extract(Camera.open().getParameters());
		sizes.initSupportedPreviewSizes();
		try {
			controller = Robolectric.buildActivity(CaptureActivity.class).setup();
			capture = controller.get();
			// Calls surfaceCreated directly with the view's own holder.
			capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
			assertEquals(capture.getString(R.string.camera_close), ShadowToast.getTextOfLatestToast());
			// Without preview sizes the activity shows the camera toast and creates no capture
			// handler.
			assertNull(capture.getHandler());
		} finally {
			sizes.initSupportedPreviewSizes();
			sizes.addSupportedPreviewSize(320, 240);
			sizes.addSupportedPreviewSize(640, 480);
		}
	}

	@Test
	public void rawFrameConversionKeepsRedInRed() throws Exception {
		startCapture();
		// The decode thread is taken from the capture handler's private field to reach its
		// DecodeHandler.
		DecodeThread thread = ReflectionHelpers.getField(capture.getHandler(), "decodeThread");
		// a 2x2 frame of pure red: Y 81, then the U, V pair 90, 240
		byte[] red = { 81, 81, 81, 81, 90, (byte) 240 };
		int pixel = ((DecodeHandler) thread.getHandler()).rawByteArray2RGBABitmap2(red, 2, 2).getPixel(1, 1);
		// Asks only that red is near full and blue is zero, which leaves room for rounding in the
		// conversion.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 250 && Color.blue(pixel) == 0);
	}

	@Test
	public void modeSwitchAppliesAfterTheNextFrame() throws Exception {
		startCapture();
		Button mode = (Button) capture.findViewById(R.id.btnms1);
		// The label changes at once, but rectData stays 0 until one frame has been handled, then
		// reads 1.
		mode.performClick();
		assertEquals(capture.getString(R.string.capturemode2), mode.getText().toString());
		assertEquals(0, CameraManager.get().getrectData());
		scan(frame(null));
		assertEquals(1, CameraManager.get().getrectData());
	}
}
