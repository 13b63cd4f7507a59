/*
 * Tabbed pager screen with two modes, chosen by the "categoryId" intent extra. Without it, the
 * screen loads news categories and builds one news fragment per category. With it, and only when a
 * user is logged in, it loads that category's products and builds one exam fragment per product. A
 * background WebServiceOt request reports to the handler. The handler parses the reply into maps,
 * getFragment turns each entry into a fragment's argument bundle, and InitViewPager attaches the
 * adapter and the tab indicator.
 */
package com.rallara.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rallara.Constant;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.db.DBManager;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fragment基类 --新闻热点和模拟考试
 * */
public class BaseFragment extends FragmentActivity {
	private FragmentPagerAdapter adapter;// 适配器
	private ViewPager viewPager;// 视图控制器
	private TabPageIndicator tabPageIndicator;
	private List<Fragment> listFragment = new ArrayList<Fragment>();
	private String categoryId;
	// 系列化数据对象
	private CommonJson json = MyApplication.initJson();
	// Map集合--按页序号存放键值数据
	private HashMap<Integer, String[]> maps;
	private ImageButton btnBack;
	// 表的内容
	private String[] name = { "Id", "CategoryName", "CreateTime", "FatherID" };
	// 获取title集合
	private ArrayList<String> list;
	// 长度
	private int length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_pager);

		TextView txtTitle = (TextView) findViewById(R.id.tv_title);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(click);
		btnBack.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		categoryId = intent.getStringExtra("categoryId");
		// Keys are page indexes starting at 0. getFragment reads each value as two key/value pairs
		// for the page's Bundle.
		maps = new HashMap<Integer, String[]>();
		String str = null;
		// In exam mode with no logged-in user, no request is sent, so only the title is set and
		// the pager stays empty.
		if (categoryId == null) {
			startThread();
			str = getString(R.string.information_square);
		} else {
			if ((MyApplication.getUserAccount() != null)) {
				startThreadExam();
			}
			str = getString(R.string.simulate_test);
		}
		txtTitle.setText(str);

	}

	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View view) {
			finish();
		}
	};

	// 新闻热点Handler处理器
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes -1 and 11 only show a toast. Code 10 carries the reply text in msg.obj and is
			// routed by mode.
			switch (msg.what) {
			case -1:
				json.showToast(BaseFragment.this, Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			case 10:
				if (categoryId == null) {
					getTabContent(msg.obj.toString());
				} else {
					ProductTitle(msg.obj.toString());
				}
				break;
			case 11:
				json.showToast(BaseFragment.this, Toast.LENGTH_SHORT, getString(R.string.datatimeout));
				break;
			}
		}
	};

	// 开启线程
	private void startThread() {
		new Thread(new WebServiceOt(handler, null, null,
				"NewsWebService.asmx/GetNewsCategorys", null)).start();
	}

	// 开启线程--按分类ID请求商品
	private void startThreadExam() {
		new Thread(new WebServiceOt(handler, null, "categoryId",
				"ProductWebService.asmx/GetSubjectProductsByCategoryId",
				categoryId)).start();
	}

	// 获取title
	private void getTabContent(String msg) {
		// Exam mode arrives here from ProductTitle with msg null. It copies the product titles
		// into the shared array that getPageTitle reads, so the tab labels match the pages. News
		// mode parses msg into maps instead.
		if (categoryId != null) {
			Constant.ConValue.simulate_exam_content = new String[list.size()];
			for (int i = 0, len = list.size(); i < len; i++) {
				Constant.ConValue.simulate_exam_content[i] = list.get(i);
			}
			this.length = list.size();
		} else {
			if (maps != null) {
				json.getJsonInfos(msg, this, 0, name, maps, 0);
			}
			// getCount returns length, so it has to equal the number of fragments getFragment
			// adds.
			this.length = maps.size();
		}

		// 获取Fragment
		getFragment();

		// 启动ViewPager
		InitViewPager();
	}

	// 试题分类标题
	private void ProductTitle(String msg) {

		try {

			ArrayList<Object> lists = CommonJson.getJsonMsgAndCode(msg);
			// A status of 0 in element 0 takes the parsing path, where element 2 holds an object
			// whose "Info" array lists the products. Any other status shows element 1 as a toast.
			if (((Integer) lists.get(0)) == 0) {
				JSONObject jo1 = CommonJson.getJsonObject(lists.get(2)
						.toString());
				JSONArray ja = CommonJson.getJsonArray(jo1, "Info");

				SQLiteCursor cursor = DBManager.getProductInfo();

				list = new ArrayList<String>();
				maps = new HashMap<Integer, String[]>();

				// The local product table's column names choose which JSON fields are read, in
				// column order; the cursor is needed for nothing else.
				String[] name = cursor.getColumnNames();
				cursor.close();

				for (int i = 0, len = ja.length(); i < len; i++) {
					JSONObject o = ja.getJSONObject(i);

					// Column 0 must be handled before column 4. j==0 stores {"id", id}, and j==4
					// extends that entry, so product 7 titled Q becomes {"id","7","title","Q"}.
					// Each product needs a field for every local column, or o.get throws and the
					// catch skips all remaining products.
					for (int j = 0, lens = name.length; j < lens; j++) {
						Object objValue = o.get(name[j]);
						if (j == 4) {
							list.add(objValue.toString());
							Log.i("biaoti", "title+" + objValue);
							// 绑定值名称
							String[] str = maps.get(i);
							maps.put(i, new String[] { str[0], str[1],
									"title", objValue.toString() });
						}
						if (j == 0) {
							maps.put(i, new String[] { "id", objValue.toString() });
						}
					}
				}

				getTabContent(null);
			} else {
				json.showToast(this, Toast.LENGTH_SHORT, lists.get(1).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 启动，初始化ViewPager
	private void InitViewPager() {

		try {
			adapter = new customAdapter(getSupportFragmentManager());

			viewPager = (ViewPager) findViewById(R.id.vPager);
			viewPager.setAdapter(adapter);

			tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
			tabPageIndicator.setViewPager(viewPager);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取fragment
	private void getFragment() {

		for (int i = 0, len = maps.size(); i < len; i++) {
			Fragment fragment = null;
			Bundle bundle = new Bundle();

			// Expects keys 0 to size-1, each holding at least four strings; the bundle gets
			// str[0]→str[1] and str[2]→str[3].
			String[] str = maps.get(i);
			bundle.putString(str[0], str[1]);
			bundle.putString(str[2], str[3]);
			Log.i("base","str[2]"+str[2]+"str[3]"+str[3]);
			if (categoryId == null) {
				fragment = News_Hot_Fragment.newInstance(this, bundle);
			} else {
				fragment = Simulate_Topic_Fragment.newInstance(this, bundle);
			}
			// Fragments are appended in key order, so a list index equals the page position the
			// adapter asks for.
			listFragment.add(fragment);
		}
	}

	// Fragment适配器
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
			return length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String[] str = null;
			if (categoryId == null) {
				str = Constant.ConValue.information_square;
			} else {
				str = Constant.ConValue.simulate_exam_content;
			}

			// The shared title array is indexed by page, so it needs at least getCount entries.
			return str[position];
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics session timing, which onPause closes.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
