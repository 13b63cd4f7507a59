/*
 * Shows the user's orders on two swipeable pages, not yet paid and already paid, with a pair of
 * buttons acting as tabs. getFragment builds the two pages before InitViewPager hands them to the
 * adapter. The page listener and the button handler both restyle the tab buttons, so the
 * highlighted button follows the current page.
 */
package com.rallara.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallara.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends FragmentActivity {
	private List<Fragment> listFragment = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private FragmentPagerAdapter adapter;
	private Button btnNotPay, btnAlreadyPay;
	private ImageButton btnBack;
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_fragment);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.myorder);
		// The "order" extra, 0 by default, is passed unchanged to both pages.
		current = getIntent().getIntExtra("order", 0);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(click);
		btnBack.setVisibility(View.VISIBLE);
		btnNotPay = (Button) findViewById(R.id.btnnotpay);
		btnAlreadyPay = (Button) findViewById(R.id.btnalreadypay);
		btnNotPay.setOnClickListener(click);
		btnAlreadyPay.setOnClickListener(click);
		// The fragments must exist first, since the adapter reads listFragment as soon as the
		// pager asks for items.
		getFragment();
		InitViewPager();
	}

	private void InitViewPager() {
		try {
			adapter = new customAdapter(getSupportFragmentManager());
			viewPager = (ViewPager) findViewById(R.id.vPager);
			viewPager.setAdapter(adapter);
			// The listener is set before the page change, so moving to page 1 here also reaches
			// onPageSelected and highlights the already-paid button.
			viewPager.setOnPageChangeListener(listener);
			viewPager.setCurrentItem(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getFragment() {
		// i takes the values 1 and 2, so page 0 gets 1 and page 1 gets 2.
		for (int i = 1; i < 3; i++) {
			Fragment my_order_Fragment = My_Order_Fragment.newInstance(
					MyOrderFragment.this, i, current);
			listFragment.add(my_order_Fragment);
		}
	}

	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 0 highlights the not-paid button; any other page highlights the already-paid
			// one.
			if (arg0 == 0) {
				setBackGround();
			} else {
				setBackGrounds();
			}
		}
	};

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				MyOrderFragment.this.finish();
				break;
			case R.id.btnnotpay:
				setBackGround();
				// The button restyles at once. The page change may then reach onPageSelected,
				// which applies the same style again.
				viewPager.setCurrentItem(0);
				break;
			case R.id.btnalreadypay:
				setBackGrounds();
				viewPager.setCurrentItem(1);
				break;
			}
		}
	};

	class customAdapter extends FragmentPagerAdapter {

		public customAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return listFragment.get(position);
		}

		@Override
		public int getCount() {
			// Fixed at two to match the two fragments built by getFragment.
			return 2;
		}
	}

	/**
	 * The selected tab gets btn_submit with white text. The other gets btn_cancel with grey text
	 * of rgb 120,120,120.
	 */
	private void setBackGround() {
		btnNotPay.setBackgroundResource(R.drawable.btn_submit);
		btnAlreadyPay.setBackgroundResource(R.drawable.btn_cancel);
		btnNotPay.setTextColor(Color.WHITE);
		btnAlreadyPay.setTextColor(Color.rgb(120, 120, 120));
	}

	private void setBackGrounds() {
		btnNotPay.setBackgroundResource(R.drawable.btn_cancel);
		btnNotPay.setTextColor(Color.rgb(120, 120, 120));
		btnAlreadyPay.setBackgroundResource(R.drawable.btn_submit);
		btnAlreadyPay.setTextColor(Color.WHITE);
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
