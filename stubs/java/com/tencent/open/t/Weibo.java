/* Stand-in for the QQ sharing SDK, which can't be had here: only the members this app calls. */
package com.tencent.open.t;

import android.content.Context;

import com.tencent.tauth.QQToken;

public class Weibo {
	/**
	 * Both arguments are dropped here; the SDK's Weibo keeps them for its later calls.
	 */
	public Weibo(Context context, QQToken token) {
	}
}
