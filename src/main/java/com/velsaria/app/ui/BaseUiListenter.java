/*
 * Implements the tauth IUiListener callbacks by logging each outcome under its tag; complete,
 * error and cancel do nothing else.
 */
package com.velsaria.app.ui;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Receives QQ's answers that come back through onActivityResult. */
public class BaseUiListenter implements IUiListener {

	private static final String TAG = "BaseUiListenter";

	@Override
	public void onComplete(Object response) {
		Log.d(TAG, "onComplete " + response);
	}

	@Override
	public void onError(UiError e) {
		Log.d(TAG, "onError " + e);
	}

	@Override
	public void onCancel() {
		Log.d(TAG, "onCancel");
	}
}
