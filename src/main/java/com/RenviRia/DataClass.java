/*
 * Carries one judging result from DataPreProcess.AnayDecodeData to its callers through plain
 * getters and setters, with no checks of its own.
 */
package com.RenviRia;

import android.graphics.Bitmap;

/**
 * The outcome of DataPreProcess.AnayDecodeData: Ret 1 on success with StrRet the judged data and
 * RetBmp the label's crop; Ret 0 on failure with ErData the native error code.
 */
public class DataClass {
	/**
	 * Starts at -1, so a result whose error code was never set reads -1 rather than 0.
	 */
	private int ErData = -1;
	private int Ret;
	private String StrRet;
	private Bitmap RetBmp;

	public int getErData() {
		return ErData;
	}

	public void setErData(int erData) {
		ErData = erData;
	}

	public int getRet() {
		return Ret;
	}

	public void setRet(int ret) {
		Ret = ret;
	}

	public String getStrRet() {
		return StrRet;
	}

	public void setStrRet(String strRet) {
		StrRet = strRet;
	}

	public Bitmap getRetBmp() {
		return RetBmp;
	}

	public void setRetBmp(Bitmap retBmp) {
		RetBmp = retBmp;
	}
}
