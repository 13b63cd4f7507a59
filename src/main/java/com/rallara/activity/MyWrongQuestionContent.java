/*
 * Shows the details of one wrong question, chosen by the "id" extra, under a header holding the
 * "title" extra. onCreate starts json.map empty and sends GetErrorQuestionInfo with the id on a
 * background thread. When the response comes back as message 10, json.getData_ForError fills
 * json.map and an adapter of type 12 is built over it. The adapter also gets the handler and list,
 * and message 500 asks for a redraw of the list.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.adapter.CommonAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 我的错题详情页面
 */
public class MyWrongQuestionContent extends MyActivity {

	private ListView listView;

	private ProgressDialog pd;
	/**
	 * ErrorQuestionId sent to the server, from the "id" extra set by MyWrongQuestion.
	 */
	private String id;
	private CommonAdapter ada;

	private TextView txtTitle;
	private String title;
	private CommonJson json = MyApplication.initJson();
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				CommonJson.HideProgress(pd);
				break;
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			case 10:
				CommonJson.HideProgress(pd);
				startGetData(msg.obj.toString(), 1);
				break;
			// Sent through the handler that init passes to the adapter; ada exists only after a
			// code 10 response has built it.
			case 500:
				ada.notifyDataSetChanged();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_question_content);
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		initMyActivityTitle("错题集", true);
		listView = (ListView) findViewById(R.id.listwrong);
		txtTitle = (TextView) findViewById(R.id.txtwrongtitle);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(title);
		// json.map starts empty before the request; getData_ForError fills it and the adapter
		// built in init reads from it.
		json.map = new HashMap<Integer, String[]>();
		startThread();
	}

	private void startThread() {
		new Thread(new WebServiceOt(handler, null, "errorQuestionId",
				"UserWebService.asmx/GetErrorQuestionInfo", id)).start();
		if (pd == null) {
			pd = CommonJson.ShowDialog(MyWrongQuestionContent.this,
					getString(R.string.dataing));
		} else {
			pd.setMessage(getString(R.string.dataing));
		}
		pd.show();
	}

	/**
	 * Parses the response into json.map and then builds the adapter with type 12; the number
	 * argument is not read.
	 */
	private void startGetData(String data, int number) {
		json.getData_ForError(data);
		init(12);
	}

	protected void onDestroy() {
		super.onDestroy();
		CommonJson.closeProgress(pd);
	}

	/**
	 * A new adapter replaces any earlier one each time a response is handled.
	 */
	private void init(int flag) {
		ada = new CommonAdapter(MyWrongQuestionContent.this, json.map, flag,
				handler, listView);
		listView.setAdapter(ada);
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
