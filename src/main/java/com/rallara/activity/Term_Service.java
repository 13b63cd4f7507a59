/*
 * Shows the fixed terms-of-service layout under the common title bar and reports the screen's
 * visible time to the analytics agent.
 */
package com.rallara.activity;

import android.os.Bundle;

import com.rallara.MyActivity;
import com.rallara.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 服务条款
 */
public class Term_Service extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_service);
		initMyActivityTitle(getString(R.string.term_service), true);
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
