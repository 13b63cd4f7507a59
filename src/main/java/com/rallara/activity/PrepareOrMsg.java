/*
 * Shows one item, either study material or a push message, chosen by the "position" extra: 0 for
 * material and 1 for a message. startThread picks the endpoint and key for that mode and sends the
 * "id" extra on a background thread. The handler parses the reply into map with the key list for
 * the same mode, and init shows the title, time and body of entry 0.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 备考资料/推送消息
 * 
 */
public class PrepareOrMsg extends MyActivity {
	private TextView txtDailyTitle, txtDailyTime, txtContent;
	private ProgressDialog pd;
	private CommonJson json = MyApplication.initJson();
	private String id, title;
	private HashMap<Integer, String[]> map;
	/**
	 * Both key lists keep the order title, time, body, because init reads positions 0, 1 and 2 of
	 * the parsed entry.
	 */
	private String[] name = { "Title", "StrCreateTime", "StuffInfo" };
	// 推送消息
	private String[] msgName = { "Title", "StrPushTime", "Content" };
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prepare_msg);
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		// Defaults to 0, the study-material mode.
		position = getIntent().getIntExtra("position", 0);// 0
															// 为备考资料，1为推送消息
		initMyActivityTitle(title, true);
		map = new HashMap<Integer, String[]>();
		txtDailyTitle = (TextView) findViewById(R.id.txtdaliytitle);
		txtDailyTime = (TextView) findViewById(R.id.txtdaliytime);
		txtContent = (TextView) findViewById(R.id.txtcontent);
		startThread();
	}

	/** 开启线程 */
	private void startThread() {
		// Any position other than 0 or 1 leaves key and endpoint null.
		String key = null, wsdl = null;
		if (position == 0) {
			
			key = "preparationStuffId";
			wsdl = "SimulationTestsWebService.asmx/GetPreparationStuffInfo";
		} else if (position == 1) {
			key = "messageId";
			wsdl = "UserWebService.asmx/GetCommonPushMessage";
		}
		new Thread(new WebServiceOt(handler, null, key, wsdl, id)).start();
		pd = CommonJson.ShowDialog(this, getString(R.string.loadingdata));
		pd.show();
	}

	/** 处理请求结果 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(pd);
				String[] n;
				// The key list must match the endpoint chosen in startThread, so it is picked by
				// the same position value.
				if (position == 0)
					n = name;
				else
					n = msgName;
				json.getJsonInfos(msg.obj.toString(), PrepareOrMsg.this, 18,
						n, map, 0);
				init();
				break;
			case 11:
				CommonJson.HideProgress(pd);
				break;
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			}
		}
	};

	private void init() {
		if (map.size() > 0) {
			// Entry 0 is the only one shown; a missing entry or fewer than three values throws and
			// is only logged, leaving the views as they were.
			try {
				String[] str = map.get(0);
				txtDailyTitle.setText(str[0]);
				txtDailyTime.setText(str[1]);
				txtContent.setText(str[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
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
