/*
 * Links the camera's autofocus result to the scanning loop. setHandler supplies a target handler,
 * a message id and the decode thread. Each focus result then asks for one preview frame for
 * decoding and schedules a focus-done message 1.5 seconds later.
 */
package com.velsaria.app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.velsaria.app.R;
import com.velsaria.app.decoding.DecodeThread;

/**
 * After each focus it asks for one preview frame for the decode thread and, a moment later,
 * tells the handler that focusing is done.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	private Handler autoFocusHandler;
	private int autoFocusMessage;
	private DecodeThread decodeThread;

	void setHandler(Handler autoFocusHandler, int autoFocusMessage, DecodeThread decodeThread) {
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
		this.decodeThread = decodeThread;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (decodeThread != null) {
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
		if (autoFocusHandler != null) {
			// The message carries the focus success flag as its obj.
			Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
			autoFocusHandler.sendMessageDelayed(message, AUTOFOCUS_INTERVAL_MS);
			// Cleared after one use, so setHandler must run again before the next focus to get
			// another message; the decode thread stays set and keeps receiving frames.
			autoFocusHandler = null;
		}
	}
}
