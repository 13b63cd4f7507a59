/*
 * Shows one news category as a pull-to-refresh list that loads more pages from the server.
 * newInstance stores the category and starts the first page request at once, often before
 * onCreateView has built the list, which is why the handler checks mPullRefreshListView for null.
 * Each pull from the bottom increases currentPage and calls startThread, whose worker thread posts
 * a result to handler. A success goes to getNewsInfo, which appends rows to listData and their ids
 * to listId. A row tap opens the detail screen with the matching id.
 */
package com.rallara.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.ImageAndText;
import com.rallara.async.ImageAndTextListAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class News_Hot_Fragment extends Fragment {

	private View view;
	private List<ImageAndText> listData = new ArrayList<ImageAndText>();
	/**
	 * Column keys passed to getJsonInfos; getNewsInfo reads them by position, with info[0] as Id,
	 * info[1] as HeaderPic and info[2] as Title.
	 */
	private String[] name = { "Id", "HeaderPic", "Title", "ContentInfo",
			"Id_Category", "CreateUser", "CreateTime" };
	private HashMap<Integer, String[]> mapInfos;
	/**
	 * Runs parallel to listData: entry n is the server id of row n, used when that row is tapped.
	 */
	private ArrayList<String> listId = new ArrayList<String>();
	/**
	 * currentPage is the page number sent with each request. indexs is the first map key that
	 * getNewsInfo reads after a response.
	 */
	private int currentPage = 1, indexs;
	private ProgressDialog pd;
	private Activity mActivity;
	LayoutInflater mInflater;
	private ImageAndTextListAdapter ada;
	private String id,categoryName;
	public HashMap<String, List<ImageAndText>> mapImgTxt;
	private CommonJson json = MyApplication.initJson();
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Fields are set directly on the new instance rather than through fragment arguments. The
	 * request for page 1 starts here, before any view exists.
	 */
	public static News_Hot_Fragment newInstance(Activity activity,
			Bundle savedInstanceState) {
		News_Hot_Fragment news = new News_Hot_Fragment();
		news.mActivity = activity;
		news.id = savedInstanceState.getString("Id");
		news.categoryName = savedInstanceState.getString("CategoryName");
		news.startThread(news.id);
		return news;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = mInflater.inflate(R.layout.news_hot, null);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listask);
		// PULL_FROM_END means only pulling at the bottom of the list triggers refListener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(refListener);
		mPullRefreshListView.setOnItemClickListener(itemListener);
		init();
		return view;
	}

	private void init() {
		// Rebuilt from listData each time. getNewsInfo calls this again when it starts from index
		// 0, so the list shows the freshly filled data.
		ada = new ImageAndTextListAdapter(mActivity, listData,
				mPullRefreshListView, 1, null);
		mPullRefreshListView.setAdapter(ada);
	}

	/**
	 * 刷新时从服务器加载下一页的数据
	 */
	PullToRefreshBase.OnRefreshListener<ListView> refListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = mActivity.getString(R.string.updatetime)
					+ json.dataFormat.format(System.currentTimeMillis());
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// The page is raised before the request; handler lowers it again if the request fails.
			currentPage++;
			startThread(id);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Object> list;
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(pd);
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
				}
				list = CommonJson.getJsonMsgAndCode(msg.obj.toString());
				// Code 0 means rows are present. Code 1 means nothing more: the toast reports 0
				// new items and pulling is switched off, so no further pages are asked for.
				if (Integer.valueOf(list.get(0).toString()) == 0) {
					getNewsInfo(msg.obj.toString());
				} else if (Integer.valueOf(list.get(0).toString()) == 1) {
					json.showToast(mActivity, Toast.LENGTH_SHORT,
							mActivity.getString(R.string.newdata, 0));
					if (mPullRefreshListView != null) {
						mPullRefreshListView.setPullToRefreshEnabled(false);
					}
				}
				break;
			// Missing network shows its toast and then falls through into case 11, so it also
			// closes the progress dialog and returns the page number.
			case -1:
				json.showToast(mActivity, Toast.LENGTH_SHORT,
						mActivity.getString(R.string.notnetwork));
				// 接着按超时处理
			case 11:
				CommonJson.HideProgress(pd);
				// A failed page ends the refresh and gives its number back, so the next pull asks
				// for it again.
				if (mPullRefreshListView != null) {
					mPullRefreshListView.onRefreshComplete();
				}
				currentPage--;
				break;
			}
		}
	};

	public void startThread(String id) {
		if (listData == null) {
			currentPage = 1;
		}
		this.id = id;
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("CategoryId", id);
		hashMap.put("CurrentPage", currentPage);
		new Thread(new WebServiceOt(handler, hashMap, "categoryId_currentPage",
				"NewsWebService.asmx/GetNewsInfosByCategotyId", null)).start();
		// Page 1 loads without a dialog. Later pages show one and reuse the existing dialog when
		// there is one.
		if (currentPage != 1) {
			if (pd != null) {
				pd.setMessage(getString(R.string.dataing));
			} else {
				pd = CommonJson.ShowDialog(mActivity,
						mActivity.getString(R.string.dataing));
			}
			pd.show();
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean flag = false;
					// Back ends the refresh indicator; returning true consumes the key, so the
					// dialog's own back handling does not run.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						mPullRefreshListView.onRefreshComplete();
						flag = true;
					}
					return flag;
				}
			});
		}
	}

	/**
	 * 解析服务器返回的新闻数据
	 * 
	 * @param obj
	 */
	private void getNewsInfo(String obj) {
		if (listData.size() > 0) {
			// Example: with 10 rows, indexs is 9 and the loop below reads keys 9 up to 9 +
			// mapInfos.size() - 1. It depends on getJsonInfos filling mapInfos from that starting
			// key.
			indexs = listData.size() - 1;
		} else {
			indexs = 0;
		}
		mapInfos = new HashMap<Integer, String[]>();
		json.getJsonInfos(obj, mActivity, 1, name, mapInfos, indexs);
		ImageAndText imgT;
		int i = indexs;
		int len = mapInfos.size() + indexs;
		for (; i < len; i++) {
			String[] info = mapInfos.get(i);
			imgT = new ImageAndText(info[1], info[2], null, null, null);
			listData.add(imgT);
			listId.add(info[0]);
		}
		if (mPullRefreshListView != null) {
			if (indexs == 0) {
				init();
			} else {
				ada.notifyDataSetChanged();				
			}
		}
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(mActivity, News_Hot_Content.class);
			// The position is shifted by one before indexing listId, so position 1 opens the id
			// stored at listId entry 0.
			intent.putExtra("newsId", listId.get(arg2 - 1));
			intent.putExtra("CategoryName", categoryName);
			startActivity(intent);
		}
	};
}
