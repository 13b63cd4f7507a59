/*
 * Shows the free CFA course list for the level named by the categoryId extra, and routes actions
 * on its rows to the detail, cart and order screens. onCreate picks the title and starts a
 * WebServiceOt thread. Its reply arrives on the main-thread handler, where case 10 parses the JSON
 * into mapCfas through CommonJson.getJsonInfos. getData then turns each map entry into an
 * ImageAndText row, and init binds those rows to the adapter. The same handler is also given to
 * the adapter, and its cases 110, 210 and 220 read arg1 as an index into listData.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.ImageAndText;
import com.rallara.async.ImageAndTextListAdapter;
import com.rallara.db.SharedPreferencePorvider;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CFA课程列表
 * 
 * @category 一级，二级，三级CFA免费课列表（分别就是用categoryId传值的）
 * 
 */
public class Cfa_One_Course extends MyActivity {

	private PullToRefreshListView mPullRefreshListView;
	private String categoryId = null;

	private List<ImageAndText> listData;
	private ProgressDialog pd;
	public static HashMap<Integer, String[]> mapCfa;
	private HashMap<Integer, String[]> mapCfas;
	private CommonClass cClass;
	private String title; // CFA免费课程类别

	public static String[] freeName = { "Title", "DesInfo", "VideoUrl",
			"ImageUrl", "VideoTime", "Teacher", "Id", "Id_Category" };
	/**
	 * Static and read by getData: when it is non-null, row 0 shows the fixed course title instead
	 * of its own.
	 */
	public static String videoUrl = null;
	public static String[] cfaName = { "Title", "Price", "ProductInfo", "Id",
			"ImageUrl", "ProductNumber", "ProStatus","ProductType", "CreateTime",
			"StrCreateTime" };
	private String[] name = { "CategoryId", "FreeClass", "ClassList" };
	private CommonJson json = MyApplication.initJson();
	private int indexs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);

		// Any value other than "1" or "2" falls through to the level-three title.
		categoryId = getIntent().getStringExtra("categoryId");
		if (categoryId.equals("1"))
			title = getString(R.string.cfa_one);
		else if (categoryId.equals("2"))
			title = getString(R.string.cfa_two);
		else
			title = getString(R.string.cfa_three);
		initMyActivityTitle(title, true);
		// Created before startThread so the reply has a map to fill; onDestroy sets it back to
		// null.
		mapCfas = new HashMap<Integer, String[]>();
		startThread();
		cClass = new CommonClass(Cfa_One_Course.this);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including returns from the screens this one opens, and passes 0 as
		// the play state.
		SharedPreferencePorvider.PlayState(Cfa_One_Course.this, 0);
	}

	// 初始换listview
	private void init() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listask);
		ImageAndTextListAdapter ada = new ImageAndTextListAdapter(
				Cfa_One_Course.this, listData, mPullRefreshListView, 0, handler);
		mPullRefreshListView.setAdapter(ada);
		// DISABLED turns off pull-to-refresh, so the list is filled once for each activity
		// instance.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the map null, getCFAInfo ignores a web-service reply that arrives after the
		// activity is gone.
		mapCfas = null;
		CommonJson.closeProgress(pd);
	}

	// 封装所有课程信息
	private void getData() {
		try {
			listData = new ArrayList<ImageAndText>();
			ImageAndText imgT;
			String title;
			if (categoryId.equals("1"))
				title = "示例学堂CFA免费课程";
			else if (categoryId.equals("2"))
				title = "示例学堂CFA免费课程";
			else
				title = "示例学堂CFA免费课程";
			// Keys are read as 0 to size-1. A missing key gives a null row, the exception is
			// caught below and init is skipped, so the list is left without an adapter.
			int len = mapCfas.size();
			for (int i = 0; i < len; i++) {
				String[] str = mapCfas.get(i);
				// Only row 0 can be retitled; every other row keeps str[0]. The handler later
				// reads text1 as the title, text2 as the price, text3 as the product info, text4
				// as the id and text5 as the product number.
				if (i == 0 && videoUrl != null)
					imgT = new ImageAndText(str[4], title, str[1], str[2],
							str[3], str[5], str[6], null, null);
				else
					imgT = new ImageAndText(str[4], str[0], str[1], str[2],
							str[3], str[5], str[6], null, null);
				listData.add(imgT);
			}
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Built with the no-argument constructor on the main thread, so messages run there one at a
	 * time, after onCreate has already shown pd.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(pd);
				getCFAInfo(msg.obj.toString());
				break;
			case 11:
				CommonJson.HideProgress(pd);
				break;
			// Opens the free-class screen for the same category.
			case 100:
				Intent intent = new Intent(Cfa_One_Course.this,
						Free_Class.class);
				intent.putExtra("categoryId", categoryId);
				startActivity(intent);
				break;
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			// arg1 is a listData index and obj is the class id; the title comes from that row's
			// text1.
			case 110:
				int position = msg.arg1;
				ImageAndText imgTxt = listData.get(position);
				Intent intent1 = new Intent(Cfa_One_Course.this,
						Cfa_One_Class.class);
				intent1.putExtra("classId", msg.obj.toString());
				intent1.putExtra("title", imgTxt.getText1());
				startActivity(intent1);
				break;
			case 210:
				int position2 = msg.arg1;
				ImageAndText imgTxt2 = listData.get(position2);
				String id = imgTxt2.getText4();
				// If the product is already in the cart, no screen is opened here.
				if (!cClass.isHaveShopping(id)) {
					Intent intent2 = new Intent(Cfa_One_Course.this,
							ShoppingCar.class);
					intent2.putExtra("id", id);
					intent2.putExtra("productInfo", imgTxt2.getText3());
					intent2.putExtra("price", imgTxt2.getText2());
					intent2.putExtra("title", imgTxt2.getText1());
					intent2.putExtra("imgUrl", imgTxt2.getImageUrl());
					intent2.putExtra("productNumber",imgTxt2.getText5());
					startActivity(intent2);
				}
				break;
			case 220:
				int position3 = msg.arg1;
				ImageAndText imgTxt3 = listData.get(position3);
				Intent intent3 = new Intent(Cfa_One_Course.this,
						OrderCollect.class);
				intent3.putExtra("productInfo", imgTxt3.getText3());
				intent3.putExtra("totalPrice", imgTxt3.getText2());
				intent3.putExtra("title", imgTxt3.getText1());
				// A direct order always carries a quantity of one, and the row price is passed as
				// the total.
				intent3.putExtra("number", "1");
				intent3.putExtra("productNumber",imgTxt3.getText5());
				startActivity(intent3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 绑定值并且得到课程列表
	 * 
	 * @param msg
	 */
	private void getCFAInfo(String msg) {
		if (mapCfas != null) {
			json.getJsonInfos(msg, Cfa_One_Course.this, 3, name,
					mapCfas, indexs);
			getData();
		}
	}

	/**
	 * 开启线程取得课程列表
	 */
	private void startThread() {
		// The request runs off the main thread. The dialog can be set up after start() because the
		// reply is handled on the main thread only once onCreate returns.
		new Thread(new WebServiceOt(handler, null, "categoryId",
				"ProductWebService.asmx/GetCategoryClassInfoByCategoryId",
				categoryId)).start();
		if (pd != null)
			pd.setMessage(getString(R.string.cfaing));
		else
			pd = CommonJson.ShowDialog(Cfa_One_Course.this,
					getString(R.string.cfaing));
		pd.show();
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
