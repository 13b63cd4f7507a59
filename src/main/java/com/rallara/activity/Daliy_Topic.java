/*
 * Shows one of three paged lists, chosen by the position extra (0, 1 or 2), which selects the web
 * method, and loads it page by page into a pull-to-refresh list. startThread sends the request for
 * the current page. On success the handler appends the reply's rows to mapDaliyTopic after the
 * rows already held, then rebinds the adapter. Pulling from the end advances the shared
 * QuestionTest.currentPage, and failures step it back. Tapping a row for position 1 plays its
 * video; for other positions it opens the exam screen with the row's id, title and date.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.adapter.CommonAdapter;
import com.rallara.db.SharedPreferencePorvider;
import com.rallara.thread.CommonJson;
import com.rallara.thread.QuestionTest;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Daliy_Topic extends MyActivity { // 每日一练,每周一讲,每月一考
	private String categoryId = null;
	/**
	 * Rows by index from 0, growing across pages; onDestroy sets it to null, so a late reply skips
	 * parsing.
	 */
	private HashMap<Integer, String[]> mapDaliyTopic;
	private PullToRefreshListView mPullRefreshListView;
	private ProgressDialog pd;
	private CommonAdapter ada;
	/**
	 * Picks the list: 0, 1 or 2 selects the web method; 1 also switches parsing to weekName and
	 * makes taps play video.
	 */
	private int position = 0;
	/**
	 * First row key for the page being parsed.
	 */
	private int index;
	private HashMap<String, Object> hashMap;
	private String videoPath;
	private String title;
	private String videoTitle;

	/**
	 * Keys for test-paper rows; item[2], item[1] and item[0] are sent to the exam screen as id,
	 * title and time.
	 */
	private String[] name = { "StrPushDate", "TestPaperTitle", "Id",
			"Id_TestPaper", "CreateUser", "PushDate", "CreateTime",
			"Id_Category", "StrCreateTime" };
	/**
	 * Keys for rows when position is 1; item[3] is the video URL read on tap.
	 */
	private String[] weekName = { "StrPushDate", "Title", "Id", "VideoUrl" };

	private CommonJson json = MyApplication.initJson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_question);
		title = getIntent().getStringExtra("title");
		initMyActivityTitle(title, true);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listquestion);
		mPullRefreshListView.setOnRefreshListener(listener);

		mPullRefreshListView.setOnItemClickListener(itemClick);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The page counter is static and shared, so it is set back to page 1 each time this screen
		// is created.
		QuestionTest.currentPage = 1;
		categoryId = getIntent().getStringExtra("categoryId");
		position = getIntent().getIntExtra("position", 0);
		mapDaliyTopic = new HashMap<Integer, String[]>();
		startThread();
	}

	private void startThread() {
		hashMap = new HashMap<String, Object>();
		hashMap.put("CategoryId", categoryId);
		// The page number is sent as text.
		hashMap.put("CurrentPage", QuestionTest.currentPage + "");
		String method = null;
		String keyword = null;
		// Only the web method differs by position; all three use the same parameter keyword.
		if (position == 0) {
			method = "GetQuestionOfDaysInfo";
			keyword = "categoryId_currentPage";
		} else if (position == 1) {
			method = "GetTeachOfWeeksInfo";
			keyword = "categoryId_currentPage";
		} else if (position == 2) {
			method = "GetTestOfMonthsInfo";
			keyword = "categoryId_currentPage";
		}

		new Thread(new WebServiceOt(handler, hashMap, keyword,
				"UserWebService.asmx/" + method, null)).start();
		// A new progress dialog is made for each page request.
		pd = CommonJson.ShowDialog(this, getString(R.string.loadingdata));
		pd.show();
	}

	/**
	 * 逐个取出数据
	 */
	private void getDaliyData(String info) {
		if (mapDaliyTopic != null) {
			// New rows start after the existing ones: with 20 rows held, the next page is written
			// from key 20 onward.
			index = mapDaliyTopic.size();
			if (position == 1) {
				json.getJsonInfos(info, this, 11, weekName, mapDaliyTopic, index);
			} else {
				json.getJsonInfos(info, this, 11, name, mapDaliyTopic, index);
			}
			// The adapter is rebuilt over the whole map, so the list shows every page loaded so
			// far.
			init();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply code 0 carries rows, 1 means no newer data and turns pulling off, and any
			// other code shows the server's message.
			case 10:
				CommonJson.HideProgress(pd);
				// Ends the pull animation whatever the outcome.
				mPullRefreshListView.onRefreshComplete();
				ArrayList<Object> code = CommonJson
						.getJsonMsgAndCode(msg.obj.toString());
				int code1 = Integer.parseInt(code.get(0).toString());
				if (code1 == 0) {
					getDaliyData(msg.obj.toString());
				} else if (code1 == 1) {
					showToast(Toast.LENGTH_SHORT, getString(R.string.alreadynewdata));
					mPullRefreshListView.setPullToRefreshEnabled(false);
				} else {
					showToast(Toast.LENGTH_SHORT, code.get(1).toString());
				}
				break;

			// A timeout (11) or a failed request (-1) ends the pull and steps the page counter
			// back, so the next pull asks for the failed page again.
			case 11:
				CommonJson.HideProgress(pd);
				mPullRefreshListView.onRefreshComplete();
				QuestionTest.currentPage--;
				break;
			case -1:
				CommonJson.HideProgress(pd);
				mPullRefreshListView.onRefreshComplete();
				QuestionTest.currentPage--;
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			}
		};
	};

	PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The counter advances before the request; a failed request steps it back.
			QuestionTest.currentPage++;
			startThread();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapDaliyTopic = null;
		CommonJson.closeProgress(pd);
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The pull-to-refresh list reports taps one past the row, so position 1 maps to row 0.
			int postiton1 = position - 1;
			String[] item = mapDaliyTopic.get(postiton1);
			if (Daliy_Topic.this.position == 1) {
				// A row must have more than two fields and a URL that is not the text "null" and
				// has at least 5 characters; otherwise an invalid-address toast is shown.
				if (item.length > 2) {
					videoPath = item[3];
					if (!videoPath.equals("null") && videoPath.length() >= 5) {
						videoTitle = item[1];
						Intent intent = new Intent(Daliy_Topic.this,
								PlayVideo.class);
						intent.putExtra("videoUrl", videoPath);
						intent.putExtra("EnableViewVideo", "false");
						intent.putExtra("three", 2);
						intent.putExtra("title", videoTitle);
						// Started for a result with request code 100, so onActivityResult can
						// reopen the player.
						startActivityForResult(intent, 100);
					} else {
						showToast(Toast.LENGTH_SHORT, getString(R.string.invalidaddress));
					}
				} else {
					showToast(Toast.LENGTH_SHORT, getString(R.string.invalidaddress));
				}
			} else {
				Intent intent = new Intent(Daliy_Topic.this,
						Simulate_Exam_Test.class);
				intent.putExtra("id", item[2]);
				intent.putExtra("title", item[1]);
				intent.putExtra("position", Daliy_Topic.this.position);
				intent.putExtra("time", item[0]);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the player returns result 10, it is opened again for the same video and given the
		// position it reported.
		if (requestCode == 100 && resultCode == 10) {
			Intent intent = new Intent(this, PlayVideo.class);
			int position = data
					.getIntExtra("position", 0);
			intent.putExtra("position", position);
			intent.putExtra("videoUrl", videoPath);
			intent.putExtra("EnableViewVideo", "false");
			intent.putExtra("three", 1);
			intent.putExtra("title", videoTitle);
			startActivityForResult(intent, 100);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sets the saved play state to 0 each time the screen becomes visible.
		SharedPreferencePorvider.PlayState(this, 0);
	}

	private void init() {
		ada = new CommonAdapter(Daliy_Topic.this, mapDaliyTopic, 6);
		mPullRefreshListView.setAdapter(ada);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts session tracking for the analytics agent; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
