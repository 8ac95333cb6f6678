/*
 * Provides Robolectric replacements for three host classes. The YuvImage shadow turns a frame's
 * luminance plane into a greyscale JPEG through Bitmap. The WebView shadow records what postUrl
 * receives and returns a title that a test sets. The ProxySelector throws
 * NetworkOnMainThreadException when it is consulted on the main looper's thread, and otherwise
 * passes the request to the selector that was the default when it was built. The two shadows apply
 * through @Implements, while the selector takes effect only once it is installed as the default
 * selector.
 */
package com.velsaria.app;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The host's part that Robolectric lacks (named in robolectric.properties). */
public class HostShadows {

	/** YuvImage.compressToJpeg writes nothing under Robolectric: this one converts the luma of an NV21 frame. */
	@Implements(YuvImage.class)
	public static class ShadowYuvImage {
		private byte[] data;
		private int width;
		private int height;

		@Implementation
		protected void __constructor__(byte[] yuv, int format, int width, int height, int[] strides) {
			this.data = yuv;
			this.width = width;
			this.height = height;
		}

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
			// Only the first width*height bytes (the Y plane) are read, and the rect and the
			// chroma bytes are ignored, so the whole frame is always encoded; a data array shorter
			// than width*height throws.
			int[] argb = new int[width * height];
			for (int i = 0; i < argb.length; i++) {
				int y = data[i] & 0xff;
				// Copies each luma byte into R, G and B with full alpha, so a Y of 0x80 gives
				// 0xff808080.
				argb[i] = 0xff000000 | y << 16 | y << 8 | y;
			}
			return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}
	}

	/** Keeps what WebView.postUrl was given, and answers the title that a test gives the page. */
	@Implements(WebView.class)
	public static class ShadowPostWebView extends ShadowWebView {
		public String postedUrl;
		public byte[] postedData;
		public String title;

		@Implementation
		protected String getTitle() {
			// This is null until a test assigns title.
			return title;
		}

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// Only the last call is kept, and no page is loaded.
			postedUrl = url;
			postedData = postData;
		}
	}

	/** As on a device (StrictMode for targets from API 11 on), a connection opened on the main thread throws. */
	public static class MainThreadNetworkPolicy extends ProxySelector {
		/**
		 * Holds whichever selector was the default when this policy was built; select passes
		 * requests to it off the main thread.
		 */
		public final ProxySelector direct = ProxySelector.getDefault();

		@Override
		public List<Proxy> select(URI uri) {
			// Any connection that asks the default selector for a proxy from the main thread fails
			// here, before it connects.
			if (Looper.getMainLooper().isCurrentThread()) {
				throw new NetworkOnMainThreadException();
			}
			return direct.select(uri);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		}
	}
}
