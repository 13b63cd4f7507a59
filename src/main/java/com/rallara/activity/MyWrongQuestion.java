/*
 * Shows the signed-in user's wrong questions as a list that loads one server page at a time.
 * onCreate sets the static page counter QuestionTest.currentPage to 1 and sends the first request.
 * Each pull from the list's end raises the counter and asks for the next page. WebServiceOt runs
 * the request on a background thread and answers through handler. On code 0, the rows are parsed
 * into mapQuestions, with the adapter built on the first page and refreshed after that. Tapping a
 * row opens MyWrongQuestionContent with that row's values.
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
import com.rallara.thread.CommonJson;
import com.rallara.thread.QuestionTest;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的错题页面
 */
public class MyWrongQuestion extends MyActivity {
	/**
	 * JSON keys handed to json.getJsonInfos; each parsed row is a String[] stored in mapQuestions.
	 */
	private String[] name = new String[] { "TestPaperTitle", "QuestionTitle",
			"StrCreateTime", "ErrorQuestionId", "ErrorType" };
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows keyed by Integer; the adapter reads this same map, so new pages show up after
	 * notifyDataSetChanged without a new adapter.
	 */
	private HashMap<Integer, String[]> mapQuestions;
	private CommonAdapter ada;
	/**
	 * Size of mapQuestions just before a page is parsed; 0 marks the first page.
	 */
	private int index = 0;
	private ProgressDialog pd;
	private CommonJson json = MyApplication.initJson();
	private HashMap<String, Object> hashMap;
	AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts 1 from the list position so it lines up with the map keys, which start at
			// 0 for the first page.
			String[] question = mapQuestions.get(position - 1);
			Intent intent = new Intent(MyWrongQuestion.this,
					MyWrongQuestionContent.class);
			intent.putExtra("id", question[2]);
			intent.putExtra("title", question[0]);
			startActivity(intent);
		}
	};
	PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = getString(R.string.updatetime)
					+ json.dataFormat
							.format(System.currentTimeMillis());
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// The counter goes up before the request; the handler's failure cases step it back
			// down.
			QuestionTest.currentPage++;
			startThread();
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10 carries the response body, 11 (timeout) ends loading, and -1 means the request
			// failed. Both failures end the pull and step the page counter back, so the next pull
			// asks for the failed page again.
			switch (msg.what) {
			case 11:
				CommonJson.HideProgress(pd);
				mPullRefreshListView.onRefreshComplete();
				QuestionTest.currentPage--;
				break;
			case 10:
				CommonJson.HideProgress(pd);
				ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg.obj
						.toString());
				mPullRefreshListView.onRefreshComplete();
				// Element 0 of the parsed list holds the server code: 0 means rows came back, and
				// 1 means no more data, so pulling is switched off.
				if (Integer.valueOf(list.get(0).toString()) == 0) {
					getWrongQuestionData(msg.obj.toString());
				} else if (Integer.valueOf(list.get(0).toString()) == 1) {
					showToast(Toast.LENGTH_SHORT, getString(R.string.alreadynewdata));
					mPullRefreshListView
							.setPullToRefreshEnabled(false);
				}
				break;
			case -1:
				CommonJson.HideProgress(pd);
				mPullRefreshListView.onRefreshComplete();
				QuestionTest.currentPage--;
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_question);
		initMyActivityTitle(
				getString(R.string.mywrongquestion), true);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listquestion);
		mPullRefreshListView.setOnRefreshListener(listener);
		// Only pulling up from the bottom triggers onRefresh, so each pull loads the next page
		// rather than reloading the first.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mapQuestions = new HashMap<Integer, String[]>();
		// The counter is static and My_Answer pages with it too, so it must be reset here before
		// the first request.
		QuestionTest.currentPage = 1;
		startThread();
		mPullRefreshListView.setOnItemClickListener(click);
	}

	protected void onResume() {
		super.onResume();
		// Clears a pull animation that may still be running when the screen comes back.
		mPullRefreshListView.onRefreshComplete();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	private void init() {
		ada = new CommonAdapter(MyWrongQuestion.this, mapQuestions, 2);
		mPullRefreshListView.setAdapter(ada);
	}

	private void getWrongQuestionData(String data) {
		if (mapQuestions != null) {
			// The old size is read before parsing. For example, after one page of 10 rows, index
			// is 10, so the adapter is only notified.
			index = mapQuestions.size();
			json.getJsonInfos(data, MyWrongQuestion.this, 10,
					name, mapQuestions, index);
			if (index == 0) {
				// The first page creates the adapter, and ada stays null until then.
				init();
			} else {
				ada.notifyDataSetChanged();
			}
		}

	}

	private void startThread() {
		hashMap = new HashMap<String, Object>();
		hashMap.put("UserAccount", MyApplication.getUserAccount());
		hashMap.put("CurrentPage", QuestionTest.currentPage);
		new Thread(new WebServiceOt(handler, hashMap, "userAccount_currentPage",
				"UserWebService.asmx/GetUserErrorQuestions", null)).start();
		// The dialog is created once and reused on later pulls, with its message reset.
		if (pd == null) {
			pd = CommonJson.ShowDialog(MyWrongQuestion.this,
					getString(R.string.dataing), mPullRefreshListView);
		} else {
			pd.setMessage(getString(R.string.dataing));
		}
		pd.show();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Once the map is null, a response that arrives after destroy is ignored by
		// getWrongQuestionData.
		mapQuestions = null;
		CommonJson.closeProgress(pd);
	}
}
