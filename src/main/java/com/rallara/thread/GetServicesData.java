/*
 * Runs one HTTP GET on a background thread and reports the result to an Android Handler. run calls
 * getData, which builds the URL from ip, actionName and a query string of URL-encoded values.
 * getData sends the request with a 3-second connect timeout and a 5-second read timeout, and
 * returns the body as UTF-8 text only for status 200. The body goes back as message.obj with
 * what_ok, and any exception's message goes back with what_error. With no handler the request
 * still runs, but nothing is reported.
 */
package com.rallara.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GetServicesData implements Runnable {
	private final String TAG= "GetServicesData";

	private String ip;

	private String actionName;

	private Map<String, String> params;

	private Handler handler;
	/**
	 * These default codes, 0 for success and -1 for failure, stay in force when the four-argument
	 * constructor is used.
	 */
	private int what_ok =0;
	private int what_error=-1;

	public GetServicesData(String ip, String actionName,
			Map<String, String> params, Handler handler) {
		this.ip = ip;
		this.actionName = actionName;
		this.params = params;
		this.handler = handler;
	}

	public GetServicesData(String ip, String actionName,
			Map<String, String> params, Handler handler,int what_ok,int what_error) {
		this.ip = ip;
		this.actionName = actionName;
		this.params = params;
		this.handler = handler;
		this.what_ok = what_ok;
		this.what_error = what_error;
	}
	
	@Override
	public void run() {
		String falg;
		Message message = null;
		if (handler != null) {
			// The message is obtained before the request, so the success path and the failure path
			// fill the same object.
			message = handler.obtainMessage();
		}
		try {
			falg = getData();
			if (handler != null && message != null) {
				message.obj = falg;
				message.what = what_ok;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			String exceptionStr = e.getMessage();
			// An exception with no message, such as some timeouts, is replaced by a fixed error
			// text, so the handler always gets a non-null string.
			if (exceptionStr == null) {
				exceptionStr = new Exception("未知错误").getMessage();
			}
			Log.i("GetServicesData", "Exception：\n" + exceptionStr);
			if (handler != null && message != null) {
				message.obj = exceptionStr;
				message.what = what_error;
				handler.sendMessage(message);
			}
		}
	}

	private String getData() throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		HttpParams httpParameters = new BasicHttpParams();
		int connectionTimeout = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				connectionTimeout);
		int soTimeout = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);
		Log.i(TAG, "connectionTimeout："+connectionTimeout);
		Log.i(TAG, "soTimeout："+soTimeout);
		httpClient.setParams(httpParameters);
		
		StringBuffer uriAPI = new StringBuffer(ip + actionName + "?");
		if(params != null){
			for (Map.Entry<String, String> entry : params.entrySet()) {
				uriAPI.append(entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
			}
		}
		// drop the trailing '&' (or the '?' when there are no parameters)
		int uriAPIlength=uriAPI.length();
		uriAPI.delete(uriAPIlength-1,uriAPIlength);
		Log.i(TAG, "uriAPI：\n" + uriAPI.toString());
		HttpGet get = new HttpGet(uriAPI.toString());
		HttpResponse response = httpClient.execute(get);
		Log.i(TAG, "访问状态 : \n"+ response.getStatusLine().toString());
		// Any other status becomes an exception that carries the status line, and run forwards
		// that line as the error text.
		if (response.getStatusLine().getStatusCode() == 200) {
			String strResult = EntityUtils
					.toString(response.getEntity(), "UTF-8");
			Log.i(TAG, "返回数据：\n" + strResult);
			return strResult;
		}
		throw new Exception(response.getStatusLine().toString());
	}

}
