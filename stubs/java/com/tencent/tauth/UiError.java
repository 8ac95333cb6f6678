/* Stand-in for the QQ sharing SDK, which can't be had here: only the members this app calls. */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String toString() {
		return errorCode + ": " + errorMessage;
	}
}
