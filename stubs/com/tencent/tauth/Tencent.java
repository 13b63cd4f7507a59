package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent (QQ) sign-in service, which can't be had here. A log-in completes only
 * with the identity that a test has set through {@link #setIdentity}; otherwise it is cancelled.
 */
public class Tencent {

	private static String identity;
	private static Tencent instance;
	private String appId;
	private boolean session;

	/** Hands back one instance, and so one session, per app id. */
	public static Tencent createInstance(String appId, Context context) {
		if (instance == null || !appId.equals(instance.appId)) {
			instance = new Tencent();
			instance.appId = appId;
		}
		return instance;
	}

	/** Sets the openid the next log-ins answer with (null makes them cancel) and ends any session. */
	public static void setIdentity(String openId) {
		identity = openId;
		instance = null;
	}

	public boolean isSessionValid() {
		return session;
	}

	/**
	 * Opens no QQ sign-in: it posts the preset openid, with a token derived from it and a fixed
	 * expiry, or a cancel, and it always returns 0.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openId = identity;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null) {
					listener.onCancel();
					return;
				}
				try {
					JSONObject response = new JSONObject();
					response.put("openid", openId);
					response.put("access_token", "qq-" + openId);
					response.put("expires_in", "7776000");
					session = true;
					listener.onComplete(response);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), e.toString()));
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		session = false;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
