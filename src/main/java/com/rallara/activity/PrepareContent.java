/*
 * Loads one study-material item by the "id" extra from GetPreparationStuffInfo and shows it as a
 * list of picture and text rows, with a title and time above. onCreate starts the request; message
 * 10 is parsed by getJsonMsgAndCode and passed to displayContent, which fills mapNews through
 * getNewsContent. init then turns mapNews into ImageAndText rows and an adapter. The title and
 * time come from fields of the shared CommonJson object, not from mapNews.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.ImageAndText;
import com.rallara.async.PrepareImageAndTextListAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 备考资料
 * 
 */
public class PrepareContent extends MyActivity {
	private TextView txttitle, txttime;
	private PullToRefreshListView mPullListview;
	private ListView listView;
	private PrepareImageAndTextListAdapter ada;
	/** 存储数据的 */
	private HashMap<Integer, String[]> mapNews = new HashMap<Integer, String[]>();
	/** 存储Imagetext数据的 */
	private List<ImageAndText> listData = new ArrayList<ImageAndText>();
	/**
	 * The shared parser instance; init reads its strCreateTime and shortDesc fields.
	 */
	private CommonJson json = MyApplication.initJson();
	/**
	 * Keys read for each row; init uses positions 0 to 3 in this order as the ImageAndText
	 * arguments.
	 */
	private String[] name = { "PicturePath", "Content", "PicWidth", "PicHeight" };
	private String title, newsId;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prepare_content);
		newsId = getIntent().getStringExtra("id");
		txttitle = (TextView) findViewById(R.id.txtdaliytitle);
		txttime = (TextView) findViewById(R.id.txtdaliytime);

		title = getIntent().getStringExtra("title");
		initMyActivityTitle(title, true);

		mPullListview = (PullToRefreshListView) findViewById(R.id.listask);
		// Pulling is disabled, so the widget acts as a plain list; its divider is removed below.
		mPullListview.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = mPullListview.getRefreshableView();
		listView.setDivider(null);
		startThread();
	}

	/**
	 * 开启线程
	 */
	private void startThread() {

		// 获取Url
		String key = "preparationStuffId", wsdl = "SimulationTestsWebService.asmx/GetPreparationStuffInfo";
		new Thread(new WebServiceOt(handler, null, key, wsdl, newsId)).start();
		pd = CommonJson.ShowDialog(this, getString(R.string.loadingdata));
		pd.show();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// Looks rows up by keys 0 to size-1, so mapNews keys must be contiguous from 0; a gap
		// gives a null array and a NullPointerException.
		int len = mapNews.size();
		for (int i = 0; i < len; i++) {
			String[] str = mapNews.get(i);
			// The fifth ImageAndText argument is always null here.
			ImageAndText imgTxt = new ImageAndText(str[0], str[1], str[2],
					str[3], null);
			listData.add(imgTxt);
		}
		ada = new PrepareImageAndTextListAdapter(PrepareContent.this, listData,
				mPullListview, 0, handler);
		mPullListview.setAdapter(ada);
		txttime.setText(json.strCreateTime);
		txttitle.setText(json.shortDesc);
	}

	/** 处理请求结果 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Parsed before the dialog is dismissed; position 0 holds the code and position 2
				// the payload.
				ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg.obj
						.toString());
				CommonJson.HideProgress(pd);
				displayContent(list);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonJson.closeProgress(pd);
	}

	/**
	 * 显示内容
	 * 
	 * @param list
	 */
	private void displayContent(ArrayList<Object> list) {
		// Code 0 means success: the payload's "Info" array is parsed into mapNews. With any other
		// code nothing is parsed, and init then runs only if mapNews already holds rows.
		if (Integer.valueOf(list.get(0).toString()) == 0) {
			JSONObject jsonObject = CommonJson
					.getJsonObject(list.get(2).toString());
			JSONArray ja = CommonJson.getJsonArray(jsonObject, "Info");
			json.getNewsContent(ja, 0, mapNews, name);
		}
		if (mapNews.size() > 0)
			init();
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {

			default:
				break;
			}

		}
	};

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
