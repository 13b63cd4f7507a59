package com.rallara;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import com.rallara.view.CustomToast;

/**
 * 极光推送
 * 
 */
public class IntrusionActivity extends InstrumentedActivity {

	/**
	 * Static, so one toast, created on the first call, is reused by every activity of this type.
	 * It and its view use the application context, so it holds no finished activity.
	 */
	private static CustomToast cToast;

	public void showToast(int duration, String content) {
		if (cToast == null) {
			cToast = new CustomToast(getApplicationContext());
		}
		cToast.setGravity(Gravity.CENTER, 0, 0);
		cToast.setDuration(duration);
		TextView txtView = new TextView(getApplicationContext());
		txtView.setText(content);
		txtView.setBackgroundColor(Color.BLACK);
		txtView.setTextColor(Color.WHITE);
		txtView.setPadding(20, 10, 20, 10);
		// A fresh TextView replaces the view on each call, so only the latest content shows.
		cToast.setView(txtView);
		cToast.show();
	}

}
