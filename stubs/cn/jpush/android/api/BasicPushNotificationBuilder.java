package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's notification style, which can't be had here: it only holds the icon.
 */
public class BasicPushNotificationBuilder {

	public int statusBarDrawable;

	public BasicPushNotificationBuilder(Context context) {
	}
}
