/*
 * Shows a short Toast for a string resource ID in the given context.
 */
package com.velsaria.app;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

	/**
	 * 显示Toast消息
	 * 
	 * @param cont
	 * @param msg
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
}
