/*
 * Handles JPush broadcasts. Every intent has its custom extra field copied into the static
 * message, and a notification-opened action starts HomePage with the extra current set to 1.
 */
package com.rallara.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.rallara.HomePage;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	public static String message = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String b = printBundle(bundle);
		System.out.println(b);
		message = b;
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");

			Intent i = new Intent(context, HomePage.class);
			// NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP
			// reuses an existing HomePage by finishing the activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			i.putExtra("current", 1);
			context.startActivity(i);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 取出 JPush 附加字段（EXTRA_EXTRA）的内容
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Returns an empty string when the extras hold no EXTRA_EXTRA key.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				sb.append( bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
