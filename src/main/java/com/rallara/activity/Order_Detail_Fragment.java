/*
 * Loads one order from the order web service on a background thread and shows it in one of two
 * modes chosen by the type given to newInstance. Type 1 inflates a form layout in read-only style
 * and fills text views from the parsed reply; type 2 inflates a pull-to-refresh list and hands
 * parsing and display to CommonClass. onCreateView builds the views, then onActivityCreated sets
 * up the chosen mode and starts the request keyed by OrderDetailFragment.orderNumber. The handler
 * receives the reply on the main thread and also handles list-click messages 120, 130 and 140,
 * which open other activities or load section data.
 */
package com.rallara.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.ImageAndText;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class Order_Detail_Fragment extends Fragment {
	/** 订单基本信息 */
	private ArrayList<String> listBase = new ArrayList<String>();
	/**
	 * JSON keys handed to getJsonList for the type 1 reply; init reads listBase positions 0, 1, 3,
	 * 4 and 5, which line up with UserName, ConnectPhone, InvoiceTitle, ProductCount and
	 * OrderPrice if the parser keeps this order.
	 */
	private String[] name = { "UserName", "ConnectPhone", "PayType",
			"InvoiceTitle", "ProductCount", "OrderPrice", "OrderNumber",
			"StrCreateTime", "OrderStatus", "Id", "UserAccount", "PayStatus",
			"CreateTime", "Email", };
	LayoutInflater mInflater;
	private View view;
	private TextView txtTake, txtPay;
	private TextView txtCompany, txtName, txtTel, txtTotal, txtPrice;
	private ProgressDialog pd;
	private Activity mActivity;
	/** 显示的数据 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Created once by initClass; because the handler calls initClass before every message, the
	 * list-click cases can use it even when onActivityCreated did not create it.
	 */
	private CommonClass cClass;
	/**
	 * 1 selects the order form and 2 the list; message 140 switches it to 3 so that the next reply
	 * is parsed as section data.
	 */
	private int type;

	/**
	 * Sets the fields directly instead of using fragment arguments, so this must be the way the
	 * fragment is built; with type left at 0 no layout is inflated and onCreateView returns null.
	 */
	public static Order_Detail_Fragment newInstance(Activity mActivity,
			int type) {
		Order_Detail_Fragment newFragment = new Order_Detail_Fragment();
		newFragment.mActivity = mActivity;
		newFragment.type = type;
		return newFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Type 2 builds CommonClass only here, after onCreateView has found the list view it
		// needs; for type 1, init does nothing until listBase has been filled by a reply.
		if (type == 2)
			initClass();
		else if (type == 1) {
			init();
		}
		startThread(type);

	}

	private void initClass() {
		if (cClass == null) {
			cClass = new CommonClass(mActivity, handler, mPullRefreshListView);
			cClass.init(7);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		if (type == 2) {
			view = mInflater.inflate(R.layout.news_hot, null);
			mPullRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.listask);
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else if (type == 1) {
			view = mInflater.inflate(R.layout.order_collect, null);
			txtTake = (TextView) view.findViewById(R.id.txttake);
			txtPay = (TextView) view.findViewById(R.id.txtpay);
			// The form layout is reused for display only: the ed* fields, edbill and lin3 are
			// hidden while the name and phone text views, relpay and linbill are shown.
			view.findViewById(R.id.edname).setVisibility(View.GONE);
			view.findViewById(R.id.edtel).setVisibility(View.GONE);
			txtTake.setText(R.string.orderuser);
			txtPay.setText(R.string.paychoice);

			txtCompany = (TextView) view.findViewById(R.id.txtcompany);
			txtName = (TextView) view.findViewById(R.id.txtname);
			txtTel = (TextView) view.findViewById(R.id.txttel);
			txtTotal = (TextView) view.findViewById(R.id.txttotal);
			txtPrice = (TextView) view.findViewById(R.id.txtmoney);

			txtName.setVisibility(View.VISIBLE);
			txtTel.setVisibility(View.VISIBLE);
			view.findViewById(R.id.lin3).setVisibility(View.GONE);
			view.findViewById(R.id.relpay).setVisibility(View.VISIBLE);

			view.findViewById(R.id.edbill).setVisibility(View.GONE);
			view.findViewById(R.id.linbill).setVisibility(View.VISIBLE);
		}
		return view;
	}

	private void init() {
		try {
			// Skips the update while listBase is empty (no reply yet) or when the form views were
			// never found. An index past the end throws and is only logged, leaving earlier fields
			// set: with three entries, name and phone are filled and the company lookup at index 3
			// fails.
			if (listBase.size() > 0 && txtName != null) {

				txtName.setText(listBase.get(0));
				txtTel.setText(listBase.get(1));

				txtCompany.setText(listBase.get(3));
				txtTotal.setText(listBase.get(4));
				// Wraps the price in a currency sign and unit, so "25" is shown as "￥25元".
				txtPrice.setText("￥" + listBase.get(5) + "元");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Description:<p> 开启下载线程 </p>
	 */
	private void startThread(int t) {

		String wsdl = "OrderWebService.asmx";
		// Type 1 asks for the order, any other type for its details, giving for example
		// "OrderWebService.asmx/GetUserOrder".
		String request = t == 1 ? "/GetUserOrder" : "/GetUserOrderDetails";
		String url = wsdl + request;
		String key = "orderNumber";

		new Thread(new WebServiceOt(handler, null, key, url,
				OrderDetailFragment.orderNumber)).start();
		// Only type 1 shows a dialog here; type 2 dismisses the one held by CommonClass instead.
		showDialog();
	}

	/**
	 * 
	 * @Description:<p> 显示进度条 </p>
	 */
	private void showDialog() {
		if (type == 1) {
			pd = CommonJson.ShowDialog(mActivity,
					mActivity.getString(R.string.loadingdata),
					mPullRefreshListView);
			pd.show();
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Ensures cClass exists for every message, because cases 120 and 140 use it in all
			// modes.
			initClass();
			switch (msg.what) {
			// A reply with its text in msg.obj; both possible dialogs are dismissed before
			// parsing, and the branch taken depends on type as it is at this moment.
			case 10:
				CommonJson.HideProgress(pd);
				if (cClass != null)
					CommonJson.HideProgress(cClass.pd);
				if (type == 1) {
					MyApplication.initJson().getJsonList(msg.obj.toString(),
							mActivity, 13, name, listBase);
					init();
				} else if (type == 2)
					cClass.getOrderClassInfo(msg.obj.toString(), 7);
				else if (type == 3)
					cClass.getSectionsInfo(msg.obj.toString());
				break;
			// Only the dialogs are dismissed; nothing is parsed.
			case 11:
				CommonJson.HideProgress(pd);
				if (cClass != null)
					CommonJson.HideProgress(cClass.pd);
				break;
			// arg1 indexes cClass.listData, and that item's fields are passed as extras to the
			// course content screen.
			case 120:
				// 课程简介
				int pro = msg.arg1;
				ImageAndText imgTxt = cClass.listData.get(pro);
				Intent intent = new Intent(mActivity,
						Cfa_One_Knowledge_Content.class);
				intent.putExtra("subjectId", imgTxt.getText4());
				intent.putExtra("subjectInfo", imgTxt.getText3());
				intent.putExtra("price", imgTxt.getText2());
				intent.putExtra("title", imgTxt.getText1());
				intent.putExtra("imgUrl", imgTxt.getImageUrl());
				intent.putExtra("SectionsCount", imgTxt.getText5());
				intent.putExtra("productNumber", imgTxt.getText6());
				intent.putExtra("visible", 1);
				startActivity(intent);
				break;
			case 130:
				// 点击知识点的时候

				int position = msg.arg1;
				// 点击知识点的出发的对应的考试

				intent = new Intent(mActivity, Cfa_One_Knowledge.class);
				// arg1 indexes the static section name and id lists in CommonClass; the result is
				// requested with code 100.
				intent.putExtra("sectionName", CommonClass.listSections
						.get(position));
				intent.putExtra("sectionId", CommonClass.sectionsId
						.get(position));
				intent.putExtra("subjectId", Cfa_One_Class.sId);
				startActivityForResult(intent, 100);
				break;
			case 140:
				// 第一次点击某条课程时展开后面的知识点
				type = 3;
				cClass.startSectionsThread(msg.obj.toString(), 0);

				break;

			default:
				break;
			}
		}
	};
}
