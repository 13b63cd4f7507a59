/*
 * Shows the fixed user guide layout under the common title bar and reports the screen's visible
 * time to the analytics agent.
 */
package com.rallara.activity;

import android.os.Bundle;

import com.rallara.MyActivity;
import com.rallara.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户指南
 */
public class UserGuide extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide);
		initMyActivityTitle(getString(R.string.userguide), true);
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
