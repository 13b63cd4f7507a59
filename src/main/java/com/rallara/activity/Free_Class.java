/*
 * Shows a paged list of free classes for the category id passed in the intent, and opens a
 * playback screen when an entry is tapped. Each load, the first one and every pull from the list's
 * end, sends the category id and the static QuestionTest.currentPage to a web service on a worker
 * thread, which reports back to the handler. The handler adds parsed rows to listData, rolls back
 * the page number on failure, and stops paging once the service reports no more data. Because
 * currentPage is static, it is reset to 1 in onCreate before the first request.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.ImageAndText;
import com.rallara.async.ImageAndTextListAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.QuestionTest;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 免费课程列表
 */
public class Free_Class extends MyActivity {
	private String categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);
		categoryId = getIntent().getStringExtra("categoryId");
		initMyActivityTitle("免费课程列表", true);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listask);
		// Only pulling from the bottom triggers a load, so this list can only grow by pages and
		// cannot be refreshed from the top.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 刷新事件
		mPullRefreshListView.setOnRefreshListener(listener);

		// listData must exist before startThread, since a fast reply goes straight to getFreeData,
		// which appends to it.
		listData = new ArrayList<ImageAndText>();
		QuestionTest.currentPage = 1;
		startThread();
	}

	/**
	 * Built while the activity object is constructed, before onCreate runs.
	 */
	private CommonJson json = MyApplication.initJson();
	private PullToRefreshListView mPullRefreshListView;
	private List<ImageAndText> listData;
	private ImageAndTextListAdapter ada;
	PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 刷新操作
			QuestionTest.currentPage++;
			startThread();
		}
	};

	private ProgressDialog pd;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
			// Both failure codes come back through WebServiceOt; either one clears the dialog and
			// the pull indicator.
			case 11:
				CommonJson.HideProgress(pd);
				mPullRefreshListView.onRefreshComplete();
				// The failed page is asked for again on the next pull.
				QuestionTest.currentPage--;
				break;
			case 10:
				// 请求成功
				CommonJson.HideProgress(pd);
				mPullRefreshListView.onRefreshComplete();
				ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg.obj
						.toString());
				// The first item of the parsed reply is the result code: 0 means rows follow, 1
				// means no further pages. For any other code, nothing changes.
				if (Integer.valueOf(list.get(0).toString()) == 0) {
					getFreeData(msg.obj.toString());
				} else if (Integer.valueOf(list.get(0).toString()) == 1) {
					showToast(Toast.LENGTH_SHORT, getString(R.string.newdata));
					// Turning off pulling keeps the user from asking for pages past the end.
					mPullRefreshListView.setPullToRefreshEnabled(false);
				}
				break;
			// 跳转播放视频
			case 110:
				// arg1 is an index into listData, so the adapter must send positions that match
				// this list.
				int position = msg.arg1;
				ImageAndText imgTxt = listData.get(position);
				Intent intent = new Intent(Free_Class.this,
						Cfa_Knowledge_Play.class);
				intent.putExtra("free", 1);
				intent.putExtra("time", imgTxt.getText4());
				intent.putExtra("teacher", imgTxt.getText5());
				intent.putExtra("videoUrl", imgTxt.getText3());
				intent.putExtra("title", imgTxt.getText1());
				intent.putExtra("description", imgTxt.getText2());
				intent.putExtra("imgUrl", imgTxt.getImageUrl());
				startActivity(intent);
				break;
			}
		}
	};
	private HashMap<String, Object> hashMap;

	private void startThread() {
		// A new map is built for each request, so the page number sent is the value at call time.
		hashMap = new HashMap<String, Object>();
		hashMap.put("CategoryId", categoryId);
		hashMap.put("CurrentPage", QuestionTest.currentPage);
		// 开启线程
		new Thread(new WebServiceOt(handler, hashMap,
				"categoryId_currentPage",
				"ProductWebService.asmx/GetFreeClassInfoByCategoryId", null))
				.start();
		// The dialog is shown after the thread starts; every handled reply code hides it again.
		pd = CommonJson.ShowDialog(this, getString(R.string.loadingdata));
		pd.show();
	}

	private HashMap<Integer, String[]> map;

	private void getFreeData(String msg) {
		map = new HashMap<Integer, String[]>();
		json.getJsonInfos(msg, this, 20,
				Cfa_One_Course.freeName, map, 0);
		int len = map.size();
		// This loop assumes getJsonInfos filled keys 0 to size-1 with no gaps; a missing key gives
		// a null row and a NullPointerException on str[3].
		for (int i = 0; i < len; i++) {
			String[] str = map.get(i);
			ImageAndText imgT = new ImageAndText(str[3], str[0], str[1],
					str[2], str[4], str[5], null, null, null);
			listData.add(imgT);
		}
		// The adapter is created on the first successful page and kept; later pages append to the
		// same listData, so only a redraw is needed.
		if (ada == null) {
			init();
		} else {
			ada.notifyDataSetChanged();
		}
	}

	private void init() {
		ada = new ImageAndTextListAdapter(this, listData, mPullRefreshListView,
				8, handler);
		mPullRefreshListView.setAdapter(ada);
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
