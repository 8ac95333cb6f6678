/* Stand-in for the QQ sharing SDK, which can't be had here: only the members this app calls. */
package com.tencent.tauth;

/** The app's QQ identity; no one is signed in here. */
public class QQToken {
	private final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
