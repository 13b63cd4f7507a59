/*
 * Shows the about screen with a title bar and the app's version name after a label, and reports
 * each visit to the analytics agent from resume to pause.
 */
package com.rallara.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rallara.MyActivity;
import com.rallara.R;
import com.rallara.util.AndroidUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class About_Us extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		initMyActivityTitle(getString(R.string.aboutus), true);
		TextView txtVersion = (TextView) findViewById(R.id.txtversion);
		// getAppVersionName gives an empty string if the lookup fails, leaving only the label.
		txtVersion.setText(getString(R.string.aboutus_version)
				+ AndroidUtils.getAppVersionName(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
