package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's custom notification style, which can't be had here: it only holds
 * the layout and icons it is given.
 */
public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

	public int layoutIconDrawable;

	/**
	 * Keeps none of these arguments, unlike JPush's builder.
	 */
	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		super(context);
	}
}
