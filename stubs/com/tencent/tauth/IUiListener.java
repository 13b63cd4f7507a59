package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent SDK's sign-in callback (the sign-in service can't be had here).
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
