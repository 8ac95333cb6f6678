/*
 * Holds one decoded frame's bitmap and result text. getUploadStr Base64-encodes the text's bytes
 * in the platform default charset, and throws NullPointerException unless setResultString was
 * called first.
 */
package com.velsaria.app.bean;

import android.graphics.Bitmap;

import com.velsaria.app.util.Base64;

public class ResultParam {
	private Bitmap bitmap;
	private byte[] result;
	private String  retString;
	
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}	
	public void setResult(byte[] result) {
		this.result = result;
	}
	public void setResultString(String strData) {
		this.retString = strData;
	}
	public String getUploadStr(){
		return Base64.encodeBytes(retString.getBytes());
	} 	
}
