/*
 * Stores the token string of an OAuth2 access token in the app's private shared preferences.
 */
package com.rallara;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博的Token
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token stores nothing and leaves any earlier value in place.
		if (context == null || token == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString(KEY_ACCESS_TOKEN, token.getToken());
		// commit writes synchronously on the calling thread; only the token string is kept, under
		// access_token.
		ed.commit();
	}
}
