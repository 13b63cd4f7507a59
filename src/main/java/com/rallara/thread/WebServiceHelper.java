/*
 * Runs as a thread: run calls getData, which POSTs the JSON from getBody to BASE_URL plus
 * methodName and returns the body only if the status is 200 and it parses with a d field,
 * otherwise failing. run then posts one message unless isFinish is already set, and always sets
 * isFinish last.
 */
package com.rallara.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.rallara.util.FileUtil;

/**
 * Posts one web-service call as JSON and hands the reply to the handler: 10 with the reply body,
 * or -1 when the server cannot be reached. WebServiceOt waits on isFinish and posts 11 after its
 * timeout; once that has happened nothing more is posted here.
 */
public class WebServiceHelper extends Thread {
	private final String TAG = "WebServiceHelper";
	// 服务器地址，methodName接在后面，如 "UserWebService.asmx/CheckLogin"
	public static String BASE_URL = System.getProperty("rallara.server", "http://127.0.0.1:8080/");
	/**
	 * volatile so the waiting WebServiceOt thread sees the value written by this thread.
	 */
	public volatile boolean isFinish;
	private Handler handler;
	private HashMap<String, Object> params;
	private String key;
	private String methodName;
	/**
	 * Sent only when params is null.
	 */
	private String cfa;

	public WebServiceHelper(Handler handler, HashMap<String, Object> params,
			String key, String methodName, String cfa) {
		this.handler = handler;
		this.params = params;
		this.key = key;
		this.methodName = methodName;
		this.cfa = cfa;
	}

	@Override
	public void run() {
		String result = null;
		try {
			result = getData();
		} catch (Exception e) {
			// Network, status and parse errors all leave result null, which becomes message -1.
			Log.i(TAG, "Exception：" + e);
		}
		// With a null handler the call still runs and isFinish is set, but nothing is posted.
		if (!isFinish && handler != null) {
			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = 10;
				msg.obj = result;
			} else {
				msg.what = -1;
			}
			handler.sendMessage(msg);
		}
		isFinish = true;
	}

	private String getData() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + methodName).openConnection();
		try {
			// Connect timeout 3 s, read timeout 10 s.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The body is built before the output stream is opened, so a JSONException fails the
			// call before anything is sent.
			byte[] body = getBody().getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// 只有200才算成功
			if (conn.getResponseCode() != 200) {
				throw new Exception("访问状态 : " + conn.getResponseCode());
			}
			String strResult = new String(FileUtil.readBytes(conn.getInputStream()), "UTF-8");
			// the handlers read {"d":...}; any other body counts as failed
			new JSONObject(strResult).getString("d");
			return strResult;
		} finally {
			// Runs on success and failure alike, releasing the connection.
			conn.disconnect();
		}
	}

	/**
	 * No key: {}. No params: {key: cfa}. A key with "_" lists the parameter names, so every params
	 * entry is sent with its first letter lower-cased. "userInfo": {"userInfo": {params}}.
	 */
	private String getBody() throws JSONException {
		// Example: key userAccount_imageData with params UserAccount a and ImageData b sends
		// {"userAccount":"a","imageData":"b"}; the key itself is not sent, and every name must be
		// non-empty since charAt(0) is read. Null values go as JSON null.
		JSONObject json = new JSONObject();
		if (key == null) {
			return json.toString();
		}
		if (params == null) {
			// Example: key id, no params and cfa 5 gives {"id":"5"}; a null cfa gives {"id":null}.
			json.put(key, cfa == null ? JSONObject.NULL : cfa);
		} else if (key.contains("_")) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String name = entry.getKey();
				Object value = entry.getValue();
				json.put(Character.toLowerCase(name.charAt(0)) + name.substring(1),
						value == null ? JSONObject.NULL : value);
			}
		} else {
			// The params map is nested whole under key, its names unchanged.
			json.put(key, new JSONObject(params));
		}
		return json.toString();
	}
}
