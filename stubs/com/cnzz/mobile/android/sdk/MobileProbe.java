package com.cnzz.mobile.android.sdk;

import android.content.Context;

/**
 * Stand-in for the CNZZ statistics SDK, which can't be had here: it reports nothing.
 */
public class MobileProbe {

	/**
	 * Starts no reporting, unlike CNZZ.
	 */
	public static void startStatistic(Context context, String appKey, String channel) {
	}
}
