/* Stand-in for the WeChat sharing SDK, which can't be had here: only the members this app calls. */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public String toString() {
		return "text:" + text;
	}
}
