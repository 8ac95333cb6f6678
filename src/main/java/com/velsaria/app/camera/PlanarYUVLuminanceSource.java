/*
 * Only checks the crop rectangle against the frame size; it keeps no pixel data.
 */
package com.velsaria.app.camera;

/** The luminance plane of a YUV preview frame, cropped to the scan window. */
public final class PlanarYUVLuminanceSource {

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
			int width, int height) {
		// Example: a 300-wide crop at left 200 in a 480-wide frame ends at 500 and is rejected.
		if (left < 0 || top < 0 || left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}
	}
}
