package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Weibo sign-in service, which can't be had here. A sign-in completes only with
 * the identity that a test has set through {@link #setIdentity}; otherwise it is cancelled.
 */
public class WeiboAuth {

	private static String identityToken;
	private static String identityUid;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/** Sets the account the next sign-ins answer with; null makes them cancel. */
	public static void setIdentity(String token, String uid) {
		identityToken = token;
		identityUid = uid;
	}

	/**
	 * Shows no Weibo sign-in page: it posts the preset identity, which expires after a fixed 86400
	 * seconds, or a cancel.
	 */
	public void anthorize(final WeiboAuthListener listener) {
		final String token = identityToken;
		final String uid = identityUid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("access_token", token);
				values.putString("expires_in", "86400");
				values.putString("uid", uid);
				listener.onComplete(values);
			}
		});
	}
}
