/*
 * Sends result to the Handler as message 20 only when it holds text that is not whitespace. With
 * its initial empty value, run sends nothing.
 */
package com.rallara.thread;

import android.os.Handler;
import android.os.Message;

import com.sina.weibo.sdk.net.WeiboParameters;

public class SinaLoginThread extends Thread {
	private WeiboParameters params;
	private Handler handler;
	String result = "";

	public SinaLoginThread(WeiboParameters params, Handler handler) {
		this.params = params;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// A null result or one made only of whitespace skips the message, and any exception is
			// printed rather than thrown.
			if (result != null && result.trim().length() > 0) {
				Message msg = handler.obtainMessage();
				msg.what = 20;
				msg.obj = result;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
