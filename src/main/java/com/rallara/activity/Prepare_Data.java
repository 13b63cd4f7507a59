/*
 * Shows a paged list of titled entries for the category id passed in the intent, fetching one page
 * per request on a background thread. startThread sends the category and the page number held in
 * the static QuestionTest.currentPage. The handler receives the reply on the main thread, hides
 * the progress dialog and appends the new rows to map, keyed by running row number. getData then
 * rebuilds the adapter from map, and a tap opens the detail screen with that row's id and title.
 * Pulling from the end asks for the following page until the server reports nothing newer.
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
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.thread.CommonJson;
import com.rallara.thread.QuestionTest;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 考前资料
 */
public class Prepare_Data extends MyActivity {
	private PullToRefreshListView pullListView;
	private ListView listView;
	private int index;
	private String categoryId;
	private ProgressDialog pd;
	private List<HashMap<String, String>> listData;
	/**
	 * Field names handed to getJsonInfos; the click handler reads element 0 of each stored array
	 * as the id and element 1 as the title.
	 */
	private String name[]={"Id","Title","StrCreateTime"};
	/**
	 * Rows received so far, keyed 0, 1, 2 and so on across all pages in arrival order; getData and
	 * the click handler both rely on the keys running without gaps from 0.
	 */
	private HashMap<Integer,String[]> map;
	private CommonJson json=MyApplication.initJson();
	
	PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advances the shared page counter before requesting; the handler steps it back if the
			// request fails or returns code 11.
			QuestionTest.currentPage++;
			startThread();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_question);
		initMyActivityTitle(getString(R.string.preparedata), true);

		pullListView = (PullToRefreshListView) this
				.findViewById(R.id.listquestion);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.setOnRefreshListener(listener);
		listView = pullListView.getRefreshableView();
		categoryId = getIntent().getStringExtra("categoryId");
		// The counter is a static field of another class, so it is reset to the first page here
		// before the first request.
		QuestionTest.currentPage=1;
		map=new HashMap<Integer, String[]>();
		startThread();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(pd);
				pullListView.onRefreshComplete();
				List<Object> list = CommonJson.getJsonMsgAndCode(msg.obj
						.toString());
				// Code 0 carries a page of rows, code 1 means nothing newer exists, and any other
				// code shows the server's message.
				if (Integer.parseInt(list.get(0).toString()) == 0) {
					// New rows are numbered after the existing ones: with 10 rows from page 1, the
					// rows of page 2 start at key 10.
					index = map.size();
					json.getJsonInfos(msg.obj.toString(), Prepare_Data.this, 17, name, map, index);
					getData();
				} else if (Integer.parseInt(list.get(0).toString()) == 1) {
					showToast(Toast.LENGTH_SHORT,getString(R.string.alreadynewdata));
					// Further pulls are turned off because no later page exists; the counter is
					// not stepped back.
					pullListView.setPullToRefreshEnabled(false);
				} else {
					showToast(Toast.LENGTH_SHORT, list.get(1).toString());
				}
				break;
			// A failed request ends the pull and steps the page counter back, so the next pull
			// asks for the failed page again.
			case -1:
				CommonJson.HideProgress(pd);
				pullListView.onRefreshComplete();
				QuestionTest.currentPage--;
				showToast(Toast.LENGTH_SHORT,getString(R.string.notnetwork));
				break;
			// Handled like a failure but without a message.
			case 11:
				CommonJson.HideProgress(pd);
				pullListView.onRefreshComplete();
				QuestionTest.currentPage--;
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(map.size()>0){
				// The click position is one more than the row key, so position 1 opens row 0.
				String []str=map.get(position-1);
				Intent intent=new Intent(Prepare_Data.this,PrepareContent.class);
				intent.putExtra("title", str[1]);
				intent.putExtra("id", str[0]);
				startActivity(intent);
			}
		}
	};
/**
 * 初始化数据
 */
	private void init() {
		SimpleAdapter ada = new SimpleAdapter(this, listData,R.layout.simple_list_item_2 , new String[] { "prepare" },
				new int[] {R.id.item_title});
		listView.setAdapter(ada);
		listView.setOnItemClickListener(itemClick);
	}
	
	private void getData(){
		// Rebuilds the whole list from map after every page, reading keys 0 to size-1 and showing
		// element 1 of each array.
		listData=new ArrayList<HashMap<String,String>>();
		if(map.size()>0){
			int len=map.size();
			for(int i=0;i<len;i++){
				String str[]=map.get(i);
				HashMap <String,String> maps=new HashMap<String, String>();
				maps.put("prepare", str[1]);
				listData.add(maps);
			}
		}
		// A new adapter is set each time, holding all rows loaded so far.
		init();
	}
/**
 * 网络请求
 */
	private void startThread() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("CategoryId", categoryId);
		hashMap.put("CurrentPage", QuestionTest.currentPage);
		Thread thread = new Thread(new WebServiceOt(handler, hashMap,
				"categoryId_currentPage", "SimulationTestsWebService.asmx/GetPreparationStuffList", null));
		thread.start();
		// The dialog is shown after the thread starts; every handler branch hides it again.
		pd=CommonJson.ShowDialog(this, getString(R.string.loadingdata));
		pd.show();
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
