/*
 * Calls start on a WebServiceHelper as soon as it is built. When run on a thread, it watches the
 * helper until isFinish becomes true or 15 seconds pass. On timeout it also sets the helper's
 * isFinish, so both sides treat the call as over.
 */
package com.rallara.thread;

import android.os.Handler;

import java.util.HashMap;

public class WebServiceOt implements Runnable {
	private HashMap<String, Object> params = null;
	private Handler handler;
	private WebServiceHelper helper = null;
	private boolean running;
	/**
	 * The limit is in milliseconds and is compared with elapsed wall-clock time in run.
	 */
	private int timeOut = 15000;

	public WebServiceOt(Handler handler, HashMap<String, Object> params,
			String key, String methodName, String cfa) {
		this.params = params;
		this.handler = handler;
		helper = new WebServiceHelper(handler, params, key, methodName, cfa);
		helper.start();
		running = true;
	}

	// waits for the helper; signals a timeout with message 11
	@Override
	public void run() {
		long time = System.currentTimeMillis();

		// The loop busy-waits without sleeping and checks the helper's flag on every pass.
		while (running) {
			if (helper.isFinish == true) {
				break;
			}
			if (System.currentTimeMillis() - time >= timeOut) {
				handler.sendEmptyMessage(11);
				running = false;
				helper.isFinish = true;
			}
		}
	}
}
