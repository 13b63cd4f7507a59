/*
 * Builds a tab screen through CommonTab.init, giving every tab the same categoryId extra. It sends
 * the user to registration when tab 2 or 3 is chosen without a logged-in account.
 */
package com.rallara.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.rallara.CommonTab;
import com.rallara.Constant;
import com.rallara.MyApplication;
import com.rallara.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Cfa_One extends CommonTab {
	private TabHost m_tabHost;
	private String categoryId = null;
	private HashMap<Integer, String[]> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintab);
		m_tabHost = getTabHost();
		map = new HashMap<Integer, String[]>();
		categoryId = getIntent().getStringExtra("categoryId");
		// One entry per CFA_Class element, keyed by tab index, each holding the extra name and its
		// value.
		for (int i = 0; i < Constant.ConValue.CFA_Class.length; i++) {
			map.put(i, new String[] { "categoryId", categoryId });
		}
		init(map, Constant.ConValue.CFA_ONE, Constant.ConValue.cfaImage,
				Constant.ConValue.CFA_Class, listener,R.layout.cfa_tab_item,m_tabHost);
	}

	TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			// A guest who picks tab 2 or 3 is sent to registration and moved back to tab 0.
			if ((m_tabHost.getCurrentTab() == 3 || m_tabHost.getCurrentTab() == 2) && MyApplication.getUserAccount() == null) {
				MyApplication.registerUser(Cfa_One.this);
				m_tabHost.setCurrentTab(0);
			}
		}
	};
	//友盟
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
