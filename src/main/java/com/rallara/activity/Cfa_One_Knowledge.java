/*
 * Lists the knowledge points of one section, named by the sectionId extra, and opens the player
 * for the point that was tapped. startThread calls GetDetailsBySectionId on a WebServiceOt thread,
 * and the reply reaches handler. getDetailInfo parses the reply into mapDetails, and getData
 * builds listData from it, drops the map and binds the adapter. A tap opens Cfa_Knowledge_Play
 * with request code 100. A result of 8 from the player closes this screen and returns the same
 * code.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.ImageAndText;
import com.rallara.async.ImageAndTextListAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * M1_P1等具体科目
 * 
 */
public class Cfa_One_Knowledge extends MyActivity {

	private PullToRefreshListView mPullRefreshListView;
	private ProgressDialog pd;
	private List<ImageAndText> listData;
	private CommonJson json = MyApplication.initJson();
	private HashMap<Integer, String[]> mapDetails;
	private String sectionId;
	private String[] name = { "ImageUrl", "Title", "Duration", "Id" };
	private int indexs;
	private String subjectId;
	private String sectionName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);
		sectionId = getIntent().getStringExtra("sectionId");
		sectionName = getIntent().getStringExtra("sectionName");
		subjectId = getIntent().getStringExtra("subjectId");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listask);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		initMyActivityTitle(sectionName + "知识点", true);
		mapDetails = new HashMap<Integer, String[]>();
		startThread();
	}

	/**
	 * 开启线程获取知识点信息
	 */
	private void startThread() {
		// The dialog is shown after the thread starts; the reply is handled on the main thread, so
		// it is processed only after this method returns.
		new Thread(new WebServiceOt(handler, null, "sectionId",
				"ProductWebService.asmx/GetDetailsBySectionId", sectionId))
				.start();
		if (pd == null)
			pd = CommonJson.ShowDialog(Cfa_One_Knowledge.this,
					getString(R.string.knowing));
		else
			pd.setMessage(getString(R.string.knowing));
		pd.show();
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(Cfa_One_Knowledge.this,
					Cfa_Knowledge_Play.class);
			// position is reduced by one, which treats the first list position as a header:
			// tapping position 1 opens listData[0]. text1 becomes the detail title and text3
			// becomes the detail id.
			ImageAndText imgTxt = listData.get(position - 1);
			intent.putExtra("detailTitle", imgTxt.getText1());
			intent.putExtra("detailId", imgTxt.getText3());
			intent.putExtra("subjectId", subjectId);
			startActivityForResult(intent, 100);
		}
	};

	private void init() {
		ImageAndTextListAdapter ada = new ImageAndTextListAdapter(
				Cfa_One_Knowledge.this, listData, mPullRefreshListView, 4,
				handler);
		mPullRefreshListView.setAdapter(ada);
		// The click listener is attached only once rows exist, so the list has nothing to tap
		// before the reply.
		mPullRefreshListView.setOnItemClickListener(listener);

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(pd);
				getDetailInfo(msg.obj.toString());
				break;
			case 11:
				CommonJson.HideProgress(pd);
				break;
			// -1 is the no-network case: the dialog is hidden and a toast is shown.
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 绑定值并获得知识点信息
	 * 
	 * @param msg
	 */
	private void getDetailInfo(String msg) {
		// A null map means an earlier reply has already built the list, so this reply is ignored.
		if (mapDetails != null) {
			json.getJsonInfos(msg, Cfa_One_Knowledge.this, 6,
					name, mapDetails, indexs);
			getData();
		}
	}

	// 封装课程信息
	private void getData() {
		listData = new ArrayList<ImageAndText>();
		ImageAndText imgT;
		int len = mapDetails.size();
		for (int i = 0; i < len; i++) {
			// Keys are read as 0 to size-1, four values per entry; a gap in the keys gives a null
			// row.
			String[] str = mapDetails.get(i);
			imgT = new ImageAndText(str[0], str[1], str[2], str[3], null);
			listData.add(imgT);
		}
		// Dropping the map releases the parsed data and makes getDetailInfo skip any later reply.
		mapDetails = null;
		init();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 8 from the player is passed up with setResult(8) and this screen finishes, so the
		// same code can close several screens in turn.
		if (requestCode == 100 && resultCode == 8) {
			setResult(8);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
