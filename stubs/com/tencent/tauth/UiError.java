package com.tencent.tauth;

/**
 * Stand-in for the Tencent SDK's error (the sign-in service can't be had here).
 */
public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
