/* Stand-in for the WeChat sharing SDK, which can't be had here: only the members this app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	private static final String TAG = "WXAPI";

	/** No WeChat app is on this device: requests are only logged. */
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				registered = id;
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage m = req.message;
				Log.i(TAG, "sendReq app=" + registered + " scene=" + req.scene + " transaction=" + req.transaction
						+ " title=" + m.title + " description=" + m.description + " object=" + m.mediaObject
						+ " thumb=" + (m.thumbData == null ? 0 : m.thumbData.length) + " bytes");
				// Always false here; the SDK returns true once the request has been passed to
				// WeChat.
				return false;
			}
		};
	}
}
