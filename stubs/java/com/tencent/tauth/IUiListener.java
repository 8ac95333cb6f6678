/* Stand-in for the QQ sharing SDK, which can't be had here: only the members this app calls. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
