/*
 * Shows the signed-in user's notes (position 0) or comments as a list, loading one page at a time
 * from a web service; pulling from the end fetches the next page. startThread sends the account
 * and the page number, which is held in the static QuestionTest.currentPage. It runs WebServiceOt
 * on a new thread and shows a progress dialog. The handler takes the reply: code 0 makes
 * getNoteData add the rows to mapNote, and code 1 ends paging. Only in note mode can a row be
 * tapped; the tap opens playback with fields taken from that row.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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
 * 我的笔记 / 我的评论
 */
public class My_Note extends MyActivity {
	
	private CommonAdapter ada;
	private ProgressDialog pd;
	/**
	 * Keys read for each note row. clickListener reads indices 2 to 5 (DetailTitle, Id_Detail,
	 * SubjectId, TimePoint), so changing the order changes what a tap sends.
	 */
	private String name[] = { "StrCreateTime", "NoteInfo", "DetailTitle", "Id_Detail", "SubjectId", "TimePoint", "UserAccount", "CreateTime" };
	/**
	 * Keys for comment rows. No click listener is set in comment mode, so clickListener never
	 * reads these indices.
	 */
	private String commentName[] = { "StrCreateTime", "Content", "DetailTitle", "Id", "UserAccount", "Id_Detail" };
	private HashMap<String, Object> hashMap;
	/**
	 * Maps a row index, counted from 0, to that row's fields in key order. It is set to null in
	 * onDestroy, and getNoteData then skips any reply that arrives late.
	 */
	private HashMap<Integer, String[]> mapNote;
	private int index = 0;
	private PullToRefreshListView mPullRefreshListView;
	private CommonJson json = MyApplication.initJson();
	private int position = 0;// 0表示我的笔记，其他是我的评论
	
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// pos is one ahead of the mapNote key: the first row arrives as 1 and reads key 0.
			String[] str = mapNote.get(pos - 1);
			Intent intent = new Intent(My_Note.this, Cfa_Knowledge_Play.class);
			intent.putExtra("detailTitle", str[2]);
			intent.putExtra("detailId", str[3]);
			intent.putExtra("subjectId", str[4]);
			intent.putExtra("timePoint", str[5]);
			startActivity(intent);
		}
	};
	
	OnRefreshListener<ListView> listener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The pull header shows the time of this pull, formatted with json.dataFormat.
			String label = getString(R.string.updatetime) + json.dataFormat.format(System.currentTimeMillis());
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// The page number is raised before the request, so each pull asks for the page after
			// the last one requested.
			QuestionTest.currentPage = QuestionTest.currentPage + 1;
			startThread();
		}
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					CommonJson.HideProgress(pd);
					mPullRefreshListView.onRefreshComplete();
					// list.get(0) is the reply code. 0 means rows came back, and 1 means no more
					// data, so pulling is turned off. Any other code only hides the dialog and
					// ends the refresh.
					ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg.obj.toString());
					if (Integer.valueOf(list.get(0).toString()) == 0) {
						getNoteData(msg.obj.toString());
					} else if (Integer.valueOf(list.get(0).toString()) == 1) {
						showToast(Toast.LENGTH_SHORT, getString(R.string.newdata));
						mPullRefreshListView.setPullToRefreshEnabled(false);
					}
					break;
				case 11:
					CommonJson.HideProgress(pd);
					mPullRefreshListView.onRefreshComplete();
					break;
				case -1:
					CommonJson.HideProgress(pd);
					showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listask);
		mPullRefreshListView.setOnRefreshListener(listener);
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		position = getIntent().getIntExtra("position", 0);
		if (position == 0) {
			initMyActivityTitle(getString(R.string.mynote), true);
			mPullRefreshListView.setOnItemClickListener(clickListener);
		} else {
			initMyActivityTitle("我的评论", true);
		}
		mapNote = new HashMap<Integer, String[]>();
		// currentPage is static and may still hold a page from earlier use, so each new screen
		// starts again at page 1.
		QuestionTest.currentPage = 1;
		startThread();
	}
	
	private void getNoteData(String msg) {
		if (mapNote != null) {
			// index is 0 on the first load and size after that, so a new page goes after the
			// stored rows. For example, 10 stored rows give index 10.
			if (mapNote.size() == 0) {
				index = 0;
			} else {
				index = mapNote.size();
			}
			String[] str = null;
			// The adapter type tells CommonAdapter which layout to use: 10 for notes, 11 for
			// comments.
			int adapterType = 10;
			if (position == 0) {
				str = name;
				adapterType = 10;
			} else {
				str = commentName;
				adapterType = 11;
			}
			// Fills mapNote from the reply using the chosen key list, writing from key index
			// upward.
			json.getJsonInfos(msg, this, 8, str, mapNote, index);
			// The first page builds an adapter over mapNote. Later pages only notify, because that
			// adapter holds the same map the rows were added to.
			if (index == 0) {
				init(adapterType);
			} else {
				ada.notifyDataSetChanged();
			}
		}
	}
	
	private void startThread() {
		// The request body is UserAccount and CurrentPage. position picks the notes or the
		// comments method on the same service.
		hashMap = new HashMap<String, Object>();
		hashMap.put("UserAccount", MyApplication.getUserAccount());
		hashMap.put("CurrentPage", QuestionTest.currentPage);
		String method;
		if(position == 0){
			method = "GetUserNotesByUserAccount";
		}else{
			method = "GetUserCommentByUserAccount";
		}
		new Thread(new WebServiceOt(handler, hashMap, "userAccount_currentPage", "UserWebService.asmx/" + method, null)).start();
		// The dialog is made once and reused for every later page.
		if (pd == null) {
			pd = CommonJson.ShowDialog(this, getString(R.string.dataing), mPullRefreshListView);
		} else {
			pd.setMessage(getString(R.string.dataing));
		}
		pd.show();
	}
	
	private void init(int adapterType) {
		ada = new CommonAdapter(this, mapNote, adapterType);
		mPullRefreshListView.setAdapter(ada);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapNote = null;
		CommonJson.closeProgress(pd);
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
