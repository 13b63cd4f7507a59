/*
 * Builds a home screen whose tiles are sized and placed as fractions of the measured display, so
 * the layout scales with the device instead of using fixed sizes. onCreate measures the screen,
 * lays out four RelativeLayout blocks and their images, and wires each image to start another
 * activity, some with a category or position extra. A CustomImageView shows a background bitmap
 * that scrolls only while the activity is resumed and the bitmap is wider than the stored width.
 * onItemClick sends grid positions 0 to 5 to the same destinations as the image buttons.
 */
package com.rallara.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.db.SharedPreferencePorvider;
import com.rallara.util.StringUtil;
import com.rallara.view.CustomImageView;
import com.umeng.analytics.MobclickAgent;

public class ShouYeActivity extends Activity implements AdapterView.OnItemClickListener{
	Bitmap bitMap;
	private GridView gridView;
	/**
	 * screenWidth and screenHeight屏幕分辨率     metrics 本手机原始分辨率
	 */
	int screenWidth, screenHeight;
	/**
	 * Refreshed from SharedPreferencePorvider.getMetricData on every onCreate; index 0 is read as
	 * the width (widthP) and index 1 as the height (hightP), so the stored array needs at least
	 * two entries.
	 */
	public static int[] metrics;
	public static int hightP, widthP;
	RelativeLayout one, two, three, four;
	ImageView iv1,iv2,iv3,izxgc,iwddd,icjwt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainanim2);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// These stored values, not the measured screenWidth, decide in onResume whether the
		// background should scroll.
		metrics = SharedPreferencePorvider.getMetricData(this);
		hightP = metrics[1];
		widthP = metrics[0];
		bitMap = StringUtil.readBitMap(this, R.drawable.bg);
		cImageView = (CustomImageView) findViewById(R.id.cimageview);
		cImageView.scrollDistance(0, screenHeight, screenWidth);
		cImageView.setImageBitmap(bitMap);
		
		// Resets the application-wide static exit field to 0 each time this screen is created.
		MyApplication.exit=0;
		
		one = (RelativeLayout) findViewById(R.id.relativeLayout1);
		two = (RelativeLayout) findViewById(R.id.relativeLayout2);
		three = (RelativeLayout) findViewById(R.id.relativeLayout3);
		four = (RelativeLayout) findViewById(R.id.relativeLayout4);

		iv1 = (ImageView) findViewById(R.id.level1);
		iv2 = (ImageView) findViewById(R.id.level2);
		iv3 = (ImageView) findViewById(R.id.level3);
		izxgc= (ImageView) findViewById(R.id.zxgc);
		iwddd= (ImageView) findViewById(R.id.wddd);
		icjwt= (ImageView) findViewById(R.id.cjwt);
		
		// 第一个模块
		RelativeLayout.LayoutParams l_one = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.48), (int) (screenHeight * 0.322));
		l_one.leftMargin = (int) (screenWidth * 0.062);
		l_one.topMargin = (int) (screenHeight * 0.14);
		one.setLayoutParams(l_one);

		// 第一模块上部
		RelativeLayout.LayoutParams l_one_middle = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.48), (int) (screenHeight * 0.15));
		l_one_middle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iv1.setLayoutParams(l_one_middle);
		// 第一模块下部
		RelativeLayout.LayoutParams l_one_middle_bottom = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.48), (int) (screenHeight * 0.15));
		l_one_middle_bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		iv2.setLayoutParams(l_one_middle_bottom);
		// 第二个模块
		RelativeLayout.LayoutParams l_two = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.48), (int) (screenHeight * 0.29));
		l_two.leftMargin = (int) (screenWidth * 0.062);
		l_two.topMargin = (int) (screenHeight * 0.071);
		l_two.addRule(RelativeLayout.BELOW, R.id.relativeLayout1);
		two.setLayoutParams(l_two);
		// 第3个模块
		RelativeLayout.LayoutParams l_three = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.35), (int) (screenHeight * 0.322));
		l_three.leftMargin = (int) (screenWidth * 0.043);
		l_three.topMargin = (int) (screenHeight * 0.14);
		l_three.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayout1);
		three.setLayoutParams(l_three);
		// 第4个模块
		RelativeLayout.LayoutParams l_four = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.35), (int) (screenHeight * 0.29));
		l_four.leftMargin = (int) (screenWidth * 0.58);
		l_four.topMargin = (int) (screenHeight * 0.071);
		l_four.addRule(RelativeLayout.BELOW, R.id.relativeLayout3);
		four.setLayoutParams(l_four);
		// 我的订单
		RelativeLayout.LayoutParams l_wddd = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.48), (int) (screenHeight * 0.1));
		l_wddd.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iwddd.setLayoutParams(l_wddd);
		RelativeLayout.LayoutParams l_cjwt = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.48), (int) (screenHeight * 0.16));
		l_cjwt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		icjwt.setLayoutParams(l_cjwt);
		
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
						Intent intent = new Intent(ShouYeActivity.this,Cfa_One.class);
						intent.putExtra("categoryId", "1");
						startActivity(intent);

			}
		});
		
		
		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
						Intent intent = new Intent(ShouYeActivity.this,Cfa_One.class);
						intent.putExtra("categoryId", "2");
						startActivity(intent);
			}
		});
		
		iv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
						Intent intent = new Intent(ShouYeActivity.this,Cfa_One.class);
						intent.putExtra("categoryId", "3");
						startActivity(intent);
			}
		});
		
		iwddd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The order screen opens only if an account is present after registerUser returns;
				// otherwise the click does nothing here.
				MyApplication.registerUser(ShouYeActivity.this);
				if(MyApplication.getUserAccount()!=null){
					Intent intent=new Intent(ShouYeActivity.this,MyOrderFragment.class);
					intent.putExtra("order", 1);
					startActivity(intent);
				}
			}
		});
		
		izxgc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ShouYeActivity.this,BaseFragment.class);
				startActivity(intent);
				
			}
		});
		
		
		icjwt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ShouYeActivity.this,My_Answer.class);
				intent.putExtra("position", 1);
				startActivity(intent);
			}
		});
	}

	private CustomImageView cImageView;
	
	View.OnTouchListener hvListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Scrolling is enabled before the thread starts, and only when the bitmap is wider than
		// the stored width.
		if (bitMap.getWidth() > widthP) {
			cImageView.isScroll(true);
			cImageView.startThread();
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Turning scrolling off whenever the activity leaves the foreground pairs with the start
		// in onResume; onDestroy clears it again.
		cImageView.isScroll(false);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cImageView.isScroll(false);
	}

	/**
	 * Grid adapter that shows one background image per entry in imgId; str supplies the value
	 * getItem returns, so it must be at least as long as imgId.
	 */
	class ImageArray extends BaseAdapter {
		Context context;
		LayoutInflater lai;// lai来引入摆放元素的布局
		private int[] imgId;
		private String[] str;

		public ImageArray(Context context, int[] imgId, String[] str) {
			this.context = context;
			lai = LayoutInflater.from(context);
			this.imgId = imgId;
			this.str = str;
		}

		@Override
		public int getCount() {
			return imgId.length;
		}

		@Override
		public Object getItem(int arg0) {
			return str[arg0];// 单击时返回的文字
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so callers have to rely on the position rather than the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 这里由于是固定布局则不用 判断 convertView==null就不会有问题
			View view = lai.inflate(R.layout.griditem, null);
			ImageView imgView = (ImageView) view.findViewById(R.id.imgV);
			imgView.setBackgroundResource(imgId[position]);
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions map as 0 to the BaseFragment screen, 1, 3 and 5 to Cfa_One with categoryId
		// "1", "2" and "3", 2 to orders behind the same account check as the order button, and 4
		// to My_Answer; any other position does nothing.
		switch (arg2) {
		case 0:
			Intent intent = new Intent(this, BaseFragment.class);
			startActivity(intent);
			break;
		case 1:
				Intent intent1 = new Intent(this, Cfa_One.class);
				intent1.putExtra("categoryId", "1");
				startActivity(intent1);
			break;
		case 2:
			MyApplication.registerUser(this);
			if(MyApplication.getUserAccount()!=null){
				Intent intent2=new Intent(this,MyOrderFragment.class);
				intent2.putExtra("order", 1);
				startActivity(intent2);
			}
			break;
		case 3:
				Intent intent3 = new Intent(this, Cfa_One.class);
				intent3.putExtra("categoryId", "2");
				startActivity(intent3);
			break;
		case 4:
			Intent intent4 = new Intent(this, My_Answer.class);
			intent4.putExtra("position", 1);
			startActivity(intent4);
			break;
		case 5:
				Intent intent5 = new Intent(this, Cfa_One.class);
				intent5.putExtra("categoryId", "3");
				startActivity(intent5);
			break;
		}

	}
	@Override
	public void onBackPressed() {
		// Skips the default back behaviour and hands the decision to MyApplication.backPressed.
		MyApplication.backPressed(this);
	}
}
