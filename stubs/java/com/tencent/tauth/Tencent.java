/* Stand-in for the QQ sharing SDK, which can't be had here: only the members this app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/** Logs what would be shared and answers the listener on the main thread. */
public class Tencent {
	private static final String TAG = "Tencent";
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	/**
	 * The activity is ignored here; the SDK opens QQ's share screen from it.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQzone", params, listener);
	}

	private void share(String what, Bundle params, final IUiListener listener) {
		StringBuilder sb = new StringBuilder(what).append(" app=").append(token.getAppId());
		for (String key : params.keySet()) {
			sb.append(' ').append(key).append('=').append(params.get(key));
		}
		Log.i(TAG, sb.toString());
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (Exception e) {
			// cannot happen for an int
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Every share succeeds here; the SDK can also call onError or onCancel.
				listener.onComplete(response);
			}
		});
	}

	/** No QQ activity was started here, so no result is ever QQ's. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
