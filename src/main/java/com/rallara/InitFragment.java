/*
 * Shows a four-page swipeable introduction for first use, with a row of dots that follows the
 * pager. The adapter builds each page from its position. Page-view timing is reported to the
 * analytics agent on resume and pause.
 */
package com.rallara;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 滑动效果视图切换(第一次使用的时候)
 * **/
public class InitFragment extends FragmentActivity {
	
	TestFragmentAdapter adapter;
	ViewPager viewPager;
	CirclePageIndicator  circleIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initfragment);
		
		 adapter=new TestFragmentAdapter(getSupportFragmentManager());
		 circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		 viewPager = (ViewPager) findViewById(R.id.pager);
		 // The pager gets its adapter before the indicator is bound, because the indicator reads
		 // the page count from that adapter.
		 viewPager.setAdapter(adapter);
		 circleIndicator.setViewPager(viewPager);
	}

	class TestFragmentAdapter extends FragmentPagerAdapter {
		
		public TestFragmentAdapter(FragmentManager fm) {super(fm);}

		@Override
		public Fragment getItem(int position) {
			return InitFragment_Content.newsInstance(InitFragment.this,position);
		}

		@Override
		public int getCount() {
			// Must match the four images InitFragment_Content can show; a larger count would index
			// past its image array.
			return 4;
		}
	}
	
	// 统计 onResume 页面;  
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	// 统计 onPause 页面;  
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
