/*
 * Delivers preview frames as messages. setHandler arms it with a target and a message id. The next
 * frame goes out with the preview width as arg1, the height as arg2 and the raw bytes as obj.
 */
package com.velsaria.app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/** Hands one preview frame, with the preview's width and height, to the handler it was given. */
final class PreviewCallback implements Camera.PreviewCallback {

	private final CameraConfigurationManager configManager;
	private final boolean useOneShotPreviewCallback;
	private Handler previewHandler;
	private int previewMessage;

	PreviewCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
		this.useOneShotPreviewCallback = useOneShotPreviewCallback;
	}

	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = configManager.getCameraResolution();
		// When frames come through the repeating callback rather than the one-shot one, it is
		// unset here so only one frame arrives per request.
		if (!useOneShotPreviewCallback) {
			camera.setPreviewCallback(null);
		}
		if (previewHandler != null) {
			Message message = previewHandler.obtainMessage(previewMessage, cameraResolution.x,
					cameraResolution.y, data);
			message.sendToTarget();
			// Disarmed after each frame, so later frames are dropped until setHandler is called
			// again.
			previewHandler = null;
		}
	}
}
