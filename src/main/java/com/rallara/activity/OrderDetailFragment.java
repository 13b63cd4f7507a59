/*
 * Shows an order's details on two swipeable pages, base info and class info, each an
 * Order_Detail_Fragment built with type 1 or 2. Tapping a tab button and swiping the pager both go
 * through setBackGround or setBackGrounds, so the highlighted button follows the visible page. The
 * start page comes from the "current" extra, and the order number from the "ordernumber" extra is
 * kept in a static field.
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

public class OrderDetailFragment extends FragmentActivity {

	private int current;
	/**
	 * Static, so it holds the most recently opened order number and can be read outside this
	 * activity.
	 */
	public static String orderNumber;
	private List<Fragment> listFragment = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private FragmentPagerAdapter adapter;
	private Button btnBase, btnClass;
	private ImageButton btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_fragment);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.orderdetail);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(click);
		btnBack.setVisibility(View.VISIBLE);
		btnBase = (Button) findViewById(R.id.btnnotpay);
		btnClass = (Button) findViewById(R.id.btnalreadypay);
		btnBase.setOnClickListener(click);
		btnClass.setOnClickListener(click);
		btnBase.setText(R.string.baseinfo);
		btnClass.setText(R.string.classinfo);
		current = getIntent().getIntExtra("current", 0);
		setBackGround();
		orderNumber = getIntent().getStringExtra("ordernumber");
		// Reset to an empty string on every open, before the fragments are created.
		Cfa_One_Class.sId = "";
		getFragment();
		InitViewPager();
	}

	/**
	 * 按类型序号创建两个订单详情fragment
	 */
	private void getFragment() {
		// Runs for i = 1 and 2, so listFragment holds the type-1 page at index 0 and the type-2
		// page at index 1.
		int i = 1;
		for (; i < 3; i++) {
			Order_Detail_Fragment order = Order_Detail_Fragment.newInstance(
					OrderDetailFragment.this, i);
			listFragment.add(order);
		}
	}

	/**
	 * fragment的适配器
	 * 
	 */
	class customAdapter extends FragmentPagerAdapter {
		public customAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return listFragment.get(arg0);
		}

		@Override
		public int getCount() {
			// Must stay equal to the two fragments added in getFragment.
			return 2;
		}
	}

	/**
	 * 滑动监听
	 */
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Page 0 highlights the base-info button; any other page highlights the class-info
			// button.
			if (arg0 == 0) {
				setBackGround();
			} else {
				setBackGrounds();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	/**
	 * 把fragment在viewPager中显示
	 */
	private void InitViewPager() {
		try {
			adapter = new customAdapter(getSupportFragmentManager());
			viewPager = (ViewPager) findViewById(R.id.vPager);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(listener);
			viewPager.setCurrentItem(current);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Highlights btnBase and greys btnClass; setBackGrounds does the reverse.
	 */
	private void setBackGround() {
		btnBase.setBackgroundResource(R.drawable.btn_submit);
		btnBase.setTextColor(Color.WHITE);
		btnClass.setBackgroundResource(R.drawable.btn_cancel);
		btnClass.setTextColor(Color.rgb(120, 120, 120));
	}

	private void setBackGrounds() {
		btnBase.setBackgroundResource(R.drawable.btn_cancel);
		btnBase.setTextColor(Color.rgb(120, 120, 120));
		btnClass.setBackgroundResource(R.drawable.btn_submit);
		btnClass.setTextColor(Color.WHITE);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btnnotpay:// 基本信息
				setBackGround();
				viewPager.setCurrentItem(0);
				break;
			case R.id.btnalreadypay:// 课程信息
				setBackGrounds();
				viewPager.setCurrentItem(1);
				break;
			}
		}
	};
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
