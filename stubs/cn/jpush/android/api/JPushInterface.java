package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service, which can't be had here. It connects to nothing; a push is
 * delivered by sending the {@link #ACTION_NOTIFICATION_OPENED} broadcast with {@link #EXTRA_EXTRA}.
 */
public class JPushInterface {

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/**
	 * Starts no push service, unlike JPush's init.
	 */
	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
	}
}
