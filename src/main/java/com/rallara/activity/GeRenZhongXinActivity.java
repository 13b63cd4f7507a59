/*
 * Builds the personal centre screen: two fixed menus whose labels come from
 * Constant.ConValue.personalUp and personalDown, and each entry opens another screen. The label
 * arrays are turned into row maps, shown through SimpleAdapter, and each ListView is resized to
 * the full height of its rows. Item clicks are handled by position, so the order of each label
 * array must match the cases in upListener and downListener. Changing the password also reads the
 * stored user record to check the account type.
 */
package com.rallara.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.rallara.Constant;
import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.db.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人中心
 */
public class GeRenZhongXinActivity extends MyActivity {
	private ListView listViewUp;
	private ListView listViewDown;
	private ArrayList<HashMap<String, String>> listUp;
	private ArrayList<HashMap<String, String>> listDown;
	/**
	 * Holds the upper list's adapter first, then the lower one's after init, so after setup it
	 * always refers to the lower list.
	 */
	private SimpleAdapter ada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_geren);
		initMyActivityTitle(getString(R.string.index_geren));
		getUpData();
		getDownData();
		// init needs listUp and listDown, so both data methods must run first.
		init();
	}

	private void init() {
		listViewUp = (ListView) findViewById(R.id.list1);
		ada = new SimpleAdapter(GeRenZhongXinActivity.this, listUp,
				R.layout.simple_list_item_1, new String[] { "up" },
				new int[] { R.id.item_title });
		listViewUp.setAdapter(ada);
		listViewUp.setOnItemClickListener(upListener);
		// The list is given the full height of all its rows at once, so it never scrolls within
		// itself.
		ViewGroup.LayoutParams paramsUp = getHeight(ada, listViewUp);
		listViewUp.setLayoutParams(paramsUp);
		listViewDown = (ListView) findViewById(R.id.list2);
		ada = new SimpleAdapter(GeRenZhongXinActivity.this, listDown,
				R.layout.simple_list_item_1, new String[] { "down" },
				new int[] { R.id.item_title });
		listViewDown.setAdapter(ada);
		listViewDown.setOnItemClickListener(downListener);
		ViewGroup.LayoutParams paramsDown = getHeight(ada, listViewDown);
		listViewDown.setLayoutParams(paramsDown);
	}

	/**
	 * Each row is built and measured with a 0 spec, which is MeasureSpec.UNSPECIFIED, so it
	 * reports its natural height; dividers are only between rows. Example: 5 rows of 48 px with 1
	 * px dividers give 240 + 1 * 4 = 244 px.
	 */
	private ViewGroup.LayoutParams getHeight(SimpleAdapter adapter,
			ListView listView) {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// This reuses and changes the list's own LayoutParams object, so the list must already
		// have a parent layout that gave it params.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		return params;
	}

	AdapterView.OnItemClickListener upListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent;
			// arg2 is the row position, in the order of Constant.ConValue.personalUp.
			switch (arg2) {
			case 0:
				// 跳转个人资料
				intent = new Intent(GeRenZhongXinActivity.this,
						PersonalData.class);
				startActivity(intent);
				break;
			case 1:
				// 跳转修改头像
				intent = new Intent(GeRenZhongXinActivity.this,
						CropImage.class);
				startActivity(intent);
				break;
			case 2:
				// 修改密码
				SQLiteCursor cursor = DBManager.getUserInfo();
				if (cursor.moveToNext()) {
					String userType = cursor.getString(11).trim();
					if (userType.equals("0")) {
						intent = new Intent(GeRenZhongXinActivity.this,
								ModifyPassWord.class);
						startActivity(intent);
					} else {
						showToast(Toast.LENGTH_SHORT, "腾讯和新浪用户不能够使用该功能！");
					}
				}
				// The cursor is closed on both paths, including when no row was found.
				cursor.close();
				break;
			case 3:
				// 跳转我的订单
				intent = new Intent(GeRenZhongXinActivity.this,
						MyOrderFragment.class);
				startActivity(intent);
				break;
			case 4:
				// 跳转购物车
				intent = new Intent(GeRenZhongXinActivity.this,
						ShoppingCar.class);
				startActivity(intent);
				break;
			}

		}
	};

	AdapterView.OnItemClickListener downListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent;
			// arg2 is the row position, in the order of Constant.ConValue.personalDown.
			switch (arg2) {
			case 0:
				// 跳入我的错题
				intent = new Intent(GeRenZhongXinActivity.this,
						MyWrongQuestion.class);
				startActivity(intent);
				break;
			case 1:
				// 跳入我的笔记
				intent = new Intent(GeRenZhongXinActivity.this, My_Note.class);
				startActivity(intent);
				break;
			case 2:
				// 跳入我回答的问题
				intent = new Intent(GeRenZhongXinActivity.this, My_Answer.class);
				startActivity(intent);
				break;
			case 3:
				// 跳入我提做的问题
				intent = new Intent(GeRenZhongXinActivity.this, My_Note.class);
				// With position 1, My_Note is opened on a different view from case 1, which sends
				// no position.
				intent.putExtra("position", 1);
				startActivity(intent);
				break;
			}
		}
	};

	private void getUpData() {
		listUp = new ArrayList<HashMap<String, String>>();
		int len = Constant.ConValue.personalUp.length;
		for (int i = 0; i < len; i++) {
			HashMap<String, String> mapUp = new HashMap<String, String>();
			// The key "up" must match the from array given to the upper list's SimpleAdapter, or
			// its rows show blank.
			mapUp.put("up", Constant.ConValue.personalUp[i]);
			listUp.add(mapUp);
		}
	}

	private void getDownData() {
		listDown = new ArrayList<HashMap<String, String>>();
		int len = Constant.ConValue.personalDown.length;
		for (int i = 0; i < len; i++) {
			HashMap<String, String> mapDown = new HashMap<String, String>();
			// The key "down" must match the from array given to the lower list's SimpleAdapter.
			mapDown.put("down", Constant.ConValue.personalDown[i]);
			listDown.add(mapDown);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is passed to MyApplication.backPressed, not the default behaviour that finishes the
		// activity.
		MyApplication.backPressed(this);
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
