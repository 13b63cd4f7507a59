/*
 * Shows a paged list of questions and answers, in one of two modes chosen by the "position" extra.
 * With 0 it lists the signed-in user's own Q&A through GetUserQandA, sending the account and page.
 * Any other value lists the public hall through GetQandA, sending only the page number as a
 * string. Paging uses the static counter QuestionTest.currentPage: onCreate sets it to 1, each
 * pull from the list's end raises it, and a failed request steps it back. On code 0, responses are
 * parsed into maps, with the adapter built on the first page and notified on later ones.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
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
import com.rallara.adapter.CommonAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.QuestionTest;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的答疑、答疑大厅列表页面
 */
public class My_Answer extends MyActivity {
	/**
	 * JSON keys passed to json.getJsonInfos; each answer row becomes a String[] in maps.
	 */
	private String[] name = new String[] { "StrCreateTime", "UserAccount",
			"QuestionInfo", "AnswerInfo", "Id", "AnswerUser", "StrAnswerTime",
			"Id_Detail" };
	private CommonJson json = MyApplication.initJson();
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Size of maps just before a page is parsed; 0 means this is the first page.
	 */
	private int Index;
	private CommonAdapter ada;
	/**
	 * Mode from the intent: 0 for the user's own Q&A, any other value for the public hall.
	 */
	private int position;
	private ProgressDialog pd;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A timeout (11) or a failed request (-1) ends the pull animation, so the list is not
			// left refreshing, and steps the page counter back, so the next pull asks for the
			// failed page again.
			case 11:
				CommonJson.HideProgress(pd);
				mPullRefreshListView.onRefreshComplete();
				QuestionTest.currentPage--;
				break;
			case 10:
				CommonJson.HideProgress(pd);
				mPullRefreshListView.onRefreshComplete();
				ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg.obj
						.toString());
				// Code 0 adds rows, and code 1 means no more pages, so pulling is switched off.
				// Any other code shows the server's message from element 1.
				if (Integer.valueOf(list.get(0).toString()) == 0) {
					getAnswerData(msg.obj.toString());
				} else if (Integer.valueOf(list.get(0).toString()) == 1) {
					showToast(Toast.LENGTH_SHORT, getString(R.string.alreadynewdata));
					mPullRefreshListView
					.setPullToRefreshEnabled(false);
				}
				else{
					showToast(Toast.LENGTH_SHORT, list.get(1).toString());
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
	PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = getString(R.string.updatetime)
					+ json.dataFormat
							.format(System.currentTimeMillis());
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// The shared counter is raised before startThread reads it, so this request asks for
			// the next page.
			QuestionTest.currentPage++;
			startThread();
		}
	};
	private HashMap<Integer, String[]> maps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);
		position = getIntent().getIntExtra("position", 0);
		String title = "";
		if (position == 0) {
			title = getString(R.string.myanswer);
		} else {
			title = getString(R.string.answerhall);
		}
		initMyActivityTitle(title, true);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listask);
		mPullRefreshListView.setOnRefreshListener(listener);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		maps = new HashMap<Integer, String[]>();
		// The counter is static and shared with MyWrongQuestion, so it is reset before the first
		// page.
		QuestionTest.currentPage = 1;
		startThread();
	}

	private void init() {
		ada = new CommonAdapter(My_Answer.this, maps, 3);
		mPullRefreshListView.setAdapter(ada);
	}

	private void getAnswerData(String data) {
		if (maps != null) {
			// For example, after two pages of 10 rows, Index is 20, so the adapter already exists
			// and is only notified.
			Index = maps.size();
			json.getJsonInfos(data, this, 9, name, maps,
					Index);
			if (Index == 0) {
				init();
			} else {
				ada.notifyDataSetChanged();
			}
		}
	}

	private void startThread() {
		// The user's own list sends the account and page in a map. The hall passes the page alone
		// as the last argument.
		if (position == 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("UserAccount", MyApplication.getUserAccount());
			map.put("CurrentPage", QuestionTest.currentPage);
			new Thread(new WebServiceOt(handler, map, "userAccount_currentPage",
					"UserWebService.asmx/GetUserQandA", null)).start();
		} else {
			new Thread(new WebServiceOt(handler, null, "currentPage",
					"UserWebService.asmx/GetQandA", QuestionTest.currentPage + "")).start();
		}
		// The dialog is made once, then reused with its message reset on later pulls.
		if (pd == null) {
			pd = CommonJson.ShowDialog(My_Answer.this,
					getString(R.string.dataing), mPullRefreshListView);
		} else {
			pd.setMessage(getString(R.string.dataing));
		}
		pd.show();
	}

	protected void onDestroy() {
		super.onDestroy();
		// With maps null, a response that arrives late is skipped by getAnswerData.
		maps = null;
		CommonJson.closeProgress(pd);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
