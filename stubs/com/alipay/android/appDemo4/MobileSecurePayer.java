package com.alipay.android.appDemo4;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Stand-in for the Alipay secure-payment service, which can't be had here. It answers unpaid
 * (resultStatus 6001) unless a test has called {@link #setPaid}(true); then it does what the
 * payment service does: it notifies the order's notify_url and answers 9000 with a result signed by
 * the service's key, whose public half the server hands out as AlipayPublicKey.
 */
public class MobileSecurePayer {

	/** The payment service's own private key (PKCS#8). */
	private static final String SERVICE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgFHLrTWEWLdWTd34zKLKPSe2HY6A/7vX2wckWUMmzmLg3jP51GfeL1eTVUg5o50b0tEfMMcdaPgeLHUU3ZT8PamsE1Y9+RmhUQTsqsj2HvuQyNoO7jQ+L5aG9En8NoDcJKVKsv+4cXXbYtg3EYNA9E9t74TXqVwV9VnOLEDusgNJKKRiundKaNHUBAKyEBkpfVrmDSgm7MJ3hku51v0Fci40b1Zi/O6U2LA1wTbpBXI5LtGaD2C8h2Z1MvUpaw/CSDPDmoTIoL1HAjChfun/rdgG9rRlbUBfWzPHdOzsrB5BQOB2WbRopR+FhtfxCpvXrRsrjtbBVT2Z5sqh2/9r1yIr9cLKL80+TkGE3//fNYSATMdhQnzLfrNrW36XtKRRhUOGk0F+ALk9SccQkTqMyl/qVs1XnX3lR/c/UPPqCSMXfUHZ/A76mdv0wDiM6vh+V6VAWPh7QdHXR+0qbg3f+M8o5n+oFe79I4z7/UKVHaNbqks7PETbAJFLwxAtikDzSwUntBKp9+GjimfAO/+Niq8k2RXYnVI1JB3MBDJAgf4bwC60Fy8Ickq3FfgiqNX9e3T5zTPiXlLZvDUfkSAP3yPGgqOr1Mv+J8Y/aNxW/7c/fpQ2vy5NlCGrJa/xgYEmOg+bzy3kbcOGe23fmI9x5+UxU4P4H+z3igI2h//p9B/xAfE3Doj3Or96WFXUanrUK2oC2S00GiyFwKdkOfYJtEVCsojYElV2B3qzwAB5gEDBcn+Q6Hrqp4DlQHtROio/E+MSQ4OnPhPbg571x8DT5IC8BsOEqk8cUhT";

	private static boolean paid;

	/** Makes the next payments succeed (true) or be cancelled (false). */
	public static void setPaid(boolean pay) {
		paid = pay;
	}

	/**
	 * Always returns true and opens no Alipay payment screen. Unless setPaid(true) was called, it
	 * sends the cancelled answer (6001) at once.
	 */
	public boolean pay(final String orderInfo, final Handler callback, final int what, Context context) {
		if (!paid) {
			callback.sendMessage(callback.obtainMessage(what,
					"resultStatus={6001};memo={操作已经取消。};result={}"));
			return true;
		}
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					String content = orderInfo.substring(0, orderInfo.indexOf("&sign="));
					// Posts the TRADE_SUCCESS notice to notify_url from the app's own process,
					// where Alipay's servers would send it, and signs the result with this class's
					// key in place of Alipay's.
					notifyServer(value(content, "notify_url"), "out_trade_no="
							+ URLEncoder.encode(value(content, "out_trade_no"), "UTF-8")
							+ "&trade_status=TRADE_SUCCESS&total_fee="
							+ URLEncoder.encode(value(content, "total_fee"), "UTF-8"));
					String signed = content + "&success=\"true\"";
					result = "resultStatus={9000};memo={};result={" + signed
							+ "&sign_type=\"RSA\"&sign=\"" + sign(signed) + "\"}";
				} catch (Exception e) {
					result = "resultStatus={4000};memo={" + e + "};result={}";
				}
				callback.sendMessage(callback.obtainMessage(what, result));
			}
		}.start();
		return true;
	}

	private static String value(String content, String name) {
		int start = content.indexOf(name + "=\"") + name.length() + 2;
		return content.substring(start, content.indexOf("\"", start));
	}

	private static void notifyServer(String notifyUrl, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		conn.getResponseCode();
		conn.disconnect();
	}

	private static String sign(String content) throws Exception {
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(android.util.Base64.decode(SERVICE_KEY,
				android.util.Base64.DEFAULT));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
		signature.update(content.getBytes("UTF-8"));
		return android.util.Base64.encodeToString(signature.sign(), android.util.Base64.NO_WRAP);
	}
}
