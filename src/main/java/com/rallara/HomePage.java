/*
 * The main tabbed screen builds four tabs from the home tables, opens the tab given by the
 * "current" extra, and runs NetWorkService for the life of the activity. Tab 2 requires a
 * signed-in user.
 */
package com.rallara;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.rallara.Constant.ConValue;
import com.rallara.activity.Even_More;
import com.rallara.service.NetWorkService;
import com.rallara.util.VersionUtil;
import com.umeng.analytics.MobclickAgent;

public class HomePage extends CommonTab {

	/**
	 * This is separate from CommonTab's private field; both point at the same host once init runs.
	 */
	private AnimationTabHost m_tabHost;
	private int current;
	private Intent service;

	TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Without a stored account, the user is sent to registration and the host falls back
			// to tab 0.
			if (m_tabHost.getCurrentTab() == 2) {
				String userId = MyApplication.getUserAccount();
				if (userId == null) {
					MyApplication.registerUser(HomePage.this);
					m_tabHost.setCurrentTab(0);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintab);
		current = getIntent().getIntExtra("current", 0);
		m_tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		init(null, ConValue.homeContent, ConValue.homeImage, ConValue.homeClass, listener, R.layout.hometabitem, m_tabHost);
		// The listener is already attached, so opening on tab 2 here also runs the login check.
		m_tabHost.setCurrentTab(current);
		service=new Intent(this, NetWorkService.class);
		startService(service);
		
		if (!Even_More.bol) {
			VersionUtil.deleteFile();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Clears the "error" flag in the error_info preferences each time the screen starts.
		SharedPreferences sp=getSharedPreferences("error_info", MODE_PRIVATE);
		Editor ed=sp.edit();
		ed.putBoolean("error", false);
		ed.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(service);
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
