/*
 * Loads the latest daily, weekly and monthly items for a category and lists them as three rows,
 * each opening Daliy_Topic. One web request runs on a worker thread; on success the handler parses
 * the reply into the flat string list listThree, regroups it into mapThreeEach by fixed indexes,
 * and only then builds the adapter. Tapping row n passes n and the matching title, so the row
 * order in getData must stay the same as the title array.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.adapter.CommonAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class RallaRa_threeeach extends MyActivity {
	private ArrayList<String> listThree;
	private ListView listView;
	private CommonAdapter ada;
	private HashMap<Integer, String[]> mapThreeEach;
	private ProgressDialog pd;
	/**
	 * Read once in onCreate, then used both in the request and in every row click.
	 */
	private String categoryId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.even_more);
		initMyActivityTitle(getString(R.string.jinchengthreeeach), true);
		listView = (ListView) findViewById(R.id.listquestion);
		categoryId = getIntent().getStringExtra("categoryId");
		listThree = new ArrayList<String>();
		startThread();
	}

	private void startThread() {
		// 开启线程
		new Thread(new WebServiceOt(handler, null, "categoryId",
				"UserWebService.asmx/GetThreePreOfTimePush", categoryId))
				.start();
		pd = CommonJson.ShowDialog(this, getString(R.string.loadingdata));
		pd.show();
	}

	private void init() {
		ada = new CommonAdapter(RallaRa_threeeach.this, mapThreeEach,
				5, handler);
		listView.setAdapter(ada);
		listView.setOnItemClickListener(listener);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// 请求成功
				CommonJson.HideProgress(pd);
				getThreeData(msg.obj.toString());
				break;
			case 11:
				// 请求成功无数据
				CommonJson.HideProgress(pd);
				break;
			// Only a network failure tells the user; an empty reply (11) just hides the dialog and
			// leaves the list without an adapter.
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			}
		}
	};

	private void getThreeData(String msg) {
		CommonJson json = MyApplication.initJson();
		json.getJsonList(msg, this, 12, name,
				listThree);
		getData();
		// The adapter is made only after mapThreeEach has been filled, because it is given that
		// map when it is built.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonJson.closeProgress(pd);
		// Setting it to null is why getData checks listThree for null before use.
		listThree = null;
	}

	/**
	 * Field keys read from the reply, in this order; the indexes used in getData refer to
	 * positions in this array.
	 */
	private String[] name = { "QuestionOfDayId", "QuestionOfDayTitle",
			"StrQuestionOfDayPushDate", "TestOfMonthId", "TestOfMonthTitle",
			"StrTestOfMonthPushDate", "TeachOfWeekId", "TeachOfWeekTitle",
			"StrTeachOfWeekPushDate", "TeachOfWeekVideo" };

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			intentDaily_Topic(arg2);
		}
	};

	/**
	 * Row titles indexed by click position: 0 daily, 1 weekly, 2 monthly.
	 */
	private String[] title = { "每日一题", "每周一讲", "每月一测" };

	/**
	 * 跳入每日一题界面
	 * 
	 * @param pisition
	 */
	private void intentDaily_Topic(int pisition) {
		Intent intent = new Intent(RallaRa_threeeach.this, Daliy_Topic.class);
		intent.putExtra("position", pisition);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("title", title[pisition]);
		startActivity(intent);
	}

	private void getData() {
		mapThreeEach = new HashMap<Integer, String[]>();
		// If nothing was parsed, the map stays empty and the list shows no rows.
		if (listThree != null && listThree.size() > 0) {
			// Indexes follow the name array: 1 and 0 are the daily title and id, 7 and 6 the
			// weekly, 4 and 3 the monthly. The weekly entry sits at row 1, matching title[1].
			mapThreeEach.put(0, new String[] { "每日一题", listThree.get(1),
					listThree.get(0) });
			mapThreeEach.put(1, new String[] { "每周一讲", listThree.get(7),
					listThree.get(6) });
			mapThreeEach.put(2, new String[] { "每月一测", listThree.get(4),
					listThree.get(3) });
		}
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
