/*
 * Verifies the signature on a payment result string. checkSign takes the text between "result={"
 * and the last "}", signs nothing itself, and hands the part before &sign_type= and the value
 * after the following &sign= to Rsa.doCheck with the configured public key.
 */
package com.alipay.android.appDemo4;

/**
 * 验证支付宝返回结果的签名。result={...}里&sign_type=之前的内容为被签名的内容，sign为签名。
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
	private String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	public int checkSign() {
		// Starts as failed, so any exception while parsing or checking also reports
		// RESULT_CHECK_SIGN_FAILED.
		int retVal = RESULT_CHECK_SIGN_FAILED;
		try {
			int start = mContent.indexOf("result={") + "result={".length();
			String result = mContent.substring(start, mContent.lastIndexOf("}"));
			// Example: result a=1&sign_type="RSA"&sign="XYZ" gives signContent a=1 and, once
			// quotes are removed, sign XYZ.
			int signTypeIndex = result.indexOf("&sign_type=");
			String signContent = result.substring(0, signTypeIndex);
			// the sign after sign_type (the order text itself may carry the order's own sign)
			String sign = result.substring(result.indexOf("&sign=", signTypeIndex) + "&sign=".length());
			// Quotes around the value are removed so the rest can be Base64-decoded.
			sign = sign.replace("\"", "");
			if (Rsa.doCheck(signContent, sign, PartnerConfig.RSA_ALIPAY_PUBLIC)) {
				retVal = RESULT_CHECK_SIGN_SUCCEED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
}
