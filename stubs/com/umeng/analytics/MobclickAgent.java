package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, whose jar can't load on this host: it records nothing.
 */
public class MobclickAgent {

	/**
	 * Records no session, unlike Umeng's onResume.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
