/*
 * Declares an Android service with no behaviour of its own, and binding to it returns null.
 */
package com.rallara.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioService extends Service {


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
