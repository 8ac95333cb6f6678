/*
 * Keeps the camera setup that the rest of the camera package reads. initFromCameraParameters must
 * run first: it records the preview format, the first exposure compensation, the screen size and
 * the chosen preview size. setDesiredCameraParameters then applies that size and the zoom.
 * ParamType, changed through ChangeCameraZoom, drives the zoom, getRectData and getFullscreen.
 * Exposure steps are clamped to the camera's range and can be reset to the value read at init.
 */
package com.velsaria.app.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Reads the camera's and the screen's sizes and keeps the capture mode (ParamType): 0 scans a
 * small label through a 300x300 window, any other value a large one through 360x360.
 */
final class CameraConfigurationManager {

	private static final String TAG = CameraConfigurationManager.class.getSimpleName();
	/** The scan window is cut out of the frame with 20 pixels to spare on each side. */
	private static final int CUT_MARGIN = 40;

	private final Context context;
	/**
	 * Package-visible rather than private; every use here only compares it with 0.
	 */
	int ParamType;
	private Point screenResolution;
	private Point cameraResolution;
	private int previewFormat;
	private String previewFormatString;
	/**
	 * Exposure compensation read at init; SetInitExposureData and CheckInitExposureData return to
	 * it.
	 */
	private int initExposure;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * Picks the smallest preview size whose short side holds the scan window, or the largest one
	 * when none does. Returns false when the camera gives no parameters or no preview sizes.
	 */
	boolean initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		if (parameters == null || parameters.getSupportedPreviewSizes() == null
				|| parameters.getSupportedPreviewSizes().isEmpty()) {
			return false;
		}
		previewFormat = parameters.getPreviewFormat();
		previewFormatString = parameters.get("preview-format");
		initExposure = parameters.getExposureCompensation();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// Display.getWidth and getHeight give the size in the current orientation, e.g. 1080x1920
		// on a phone held upright.
		screenResolution = new Point(display.getWidth(), display.getHeight());
		// Always sized for the larger 360 window plus margin, 400, whatever ParamType is, so
		// switching modes never needs a new preview size.
		cameraResolution = findPreviewSize(parameters.getSupportedPreviewSizes(), 360 + CUT_MARGIN);
		Log.d(TAG, "Screen " + screenResolution + ", camera " + cameraResolution);
		return true;
	}

	/**
	 * Example with minShortSide 400: sizes 640x480, 1280x720 and 320x240 give 640x480, the
	 * smallest area whose short side reaches 400. If only 320x240 and 352x288 existed, none
	 * qualifies and the largest, 352x288, is used. Ties keep the earlier size because the
	 * comparisons are strict.
	 */
	private static Point findPreviewSize(List<Camera.Size> sizes, int minShortSide) {
		Camera.Size best = null;
		Camera.Size largest = null;
		for (Camera.Size size : sizes) {
			int shortSide = Math.min(size.width, size.height);
			if (largest == null || size.width * size.height > largest.width * largest.height) {
				largest = size;
			}
			if (shortSide >= minShortSide && (best == null || size.width * size.height < best.width * best.height)) {
				best = size;
			}
		}
		Camera.Size chosen = best != null ? best : largest;
		// Returned landscape, long side in x, whatever order the camera lists.
		return new Point(Math.max(chosen.width, chosen.height), Math.min(chosen.width, chosen.height));
	}

	void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		// Needs a successful initFromCameraParameters, or cameraResolution is null.
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		setZoom(parameters);
		camera.setParameters(parameters);
	}

	private void setZoom(Camera.Parameters parameters) {
		// With a max zoom of 30, mode 0 sets 10 and any other mode sets 0; cameras without zoom
		// support are left alone.
		if (parameters.isZoomSupported()) {
			// Small labels are looked at more closely.
			parameters.setZoom(ParamType == 0 ? parameters.getMaxZoom() / 3 : 0);
		}
	}

	/**
	 * Records the new mode even with no camera open, so a later setDesiredCameraParameters applies
	 * it.
	 */
	void ChangeCameraZoom(Camera camera, int param) {
		ParamType = param;
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			setZoom(parameters);
			camera.setParameters(parameters);
		}
	}

	private void setExposure(Camera camera, int exposure) {
		if (camera == null) {
			return;
		}
		// Clamped to the supported range: with a range of -4..4 a request of 5 becomes 4, so
		// repeated increases stop at the top.
		Camera.Parameters parameters = camera.getParameters();
		exposure = Math.max(parameters.getMinExposureCompensation(),
				Math.min(parameters.getMaxExposureCompensation(), exposure));
		parameters.setExposureCompensation(exposure);
		camera.setParameters(parameters);
	}

	void LowerExposureData(Camera camera) {
		if (camera != null) {
			// Steps by one compensation unit from the camera's current value, not from
			// initExposure.
			setExposure(camera, camera.getParameters().getExposureCompensation() - 1);
		}
	}

	void IncreaseExposureData(Camera camera) {
		if (camera != null) {
			setExposure(camera, camera.getParameters().getExposureCompensation() + 1);
		}
	}

	void SetInitExposureData(Camera camera) {
		// Unlike CheckInitExposureData, this writes the parameters even when the value already
		// equals initExposure.
		setExposure(camera, initExposure);
	}

	/** Goes back to the first exposure only when it was changed. */
	void CheckInitExposureData(Camera camera) {
		if (camera != null && camera.getParameters().getExposureCompensation() != initExposure) {
			setExposure(camera, initExposure);
		}
	}

	Point getCameraResolution() {
		return cameraResolution;
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	int getRectData() {
		// Collapses ParamType to 0 or 1, so a ParamType of 2 gives 1.
		return ParamType == 0 ? 0 : 1;
	}

	/** The whole frame is used when it can't hold the scan window and its margin. */
	boolean getFullscreen() {
		// Example: a 640x480 preview in mode 1 needs 400 per side and fits. A 352x288 preview in
		// mode 0 needs 340, and its 288 side falls short, so the whole frame is used.
		int cut = (getRectData() == 0 ? 300 : 360) + CUT_MARGIN;
		return cameraResolution.x < cut || cameraResolution.y < cut;
	}

	int getPreviewFormat() {
		return previewFormat;
	}

	String getPreviewFormatString() {
		return previewFormatString;
	}
}
