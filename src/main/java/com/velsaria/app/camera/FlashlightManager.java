/*
 * Static helper with no instances; it reaches the open camera through CameraManager and does
 * nothing when there is none.
 */
package com.velsaria.app.camera;

import android.hardware.Camera;

/** Turns the torch off through the open camera's parameters. */
final class FlashlightManager {

	private FlashlightManager() {
	}

	static void disableFlashlight() {
		Camera camera = CameraManager.get() == null ? null : CameraManager.get().getCamera();
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// Only cameras that list the off mode get the change; for the others the parameters are
		// never written.
		if (parameters.getSupportedFlashModes() != null
				&& parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}
}
