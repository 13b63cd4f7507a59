/*
 * Lists the user's orders for one pay status, page by page, and lets an order be paid through the
 * Alipay secure-pay helper. newInstance sets the host activity, the status type and the current
 * value; type 1 also creates the payment helper. onActivityCreated asks for the first page, and
 * each pull asks for the next. The one handler takes every reply: 10 adds rows and rebuilds the
 * adapter, 11 and -1 give the page number back, and 100 opens order detail. 200 starts paying row
 * arg1, and 21 opens the success screen. The same handler is also passed to CommonAdapter and to
 * the payment call.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.appDemo4.PartnerConfig;
import com.alipay.android.appDemo4.UsedMobileSecurePayHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.adapter.CommonAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class My_Order_Fragment extends Fragment {
	
	private CommonAdapter ada;
	private HashMap<Integer, String[]> mapInfos = new HashMap<Integer, String[]>();
	private ProgressDialog pd;
	/**
	 * The page to ask for next. A pull raises it, a failure lowers it, and startThread resets it
	 * to 1 while mapInfos is empty.
	 */
	private int currentPage = 1;
	LayoutInflater mInflater;
	private View view;
	private TextView txtNum;
	private PullToRefreshListView mPullRefreshListView;
	private CommonJson json = MyApplication.initJson();
	private Activity mActivity;
	/**
	 * Sent as PayStatus. Type 1 also gets the payment helper, and only type 2 shows a loading
	 * dialog.
	 */
	private int type;
	/**
	 * Only passed on to the order detail screen.
	 */
	private int current;
	private UsedMobileSecurePayHelper  helper;
	/**
	 * Details of the order being paid. orderNumber is kept so buySuccess can pass it on after the
	 * payment reply.
	 */
	private String orderNumber, totalPrice;
	
	public static My_Order_Fragment newInstance(Activity activity,int type,int current){
		My_Order_Fragment fragment = new My_Order_Fragment();
		fragment.mActivity = activity;
		fragment.type = type;
		fragment.current = current;
		// Only type 1 gets a helper, and both checkPay and userPay use it.
		if(type ==1)
			fragment.helper = new UsedMobileSecurePayHelper(activity);
		
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page loads here, after onCreateView has set up the list view.
		startThread(type);
	}
	
	OnRefreshListener<ListView> refListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = mActivity.getString(R.string.updatetime) + json.dataFormat.format(System.currentTimeMillis());
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// 加载下一页
			currentPage++;
			startThread(type);
		}
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					CommonJson.HideProgress(pd);
					// Replies come in asynchronously, so each use of the list view is guarded in
					// case it is absent.
					if(mPullRefreshListView!=null){
						mPullRefreshListView.onRefreshComplete();
					}
					ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg.obj.toString());
					if (Integer.valueOf(list.get(0).toString()) == 0) {//有数据
						JSONObject jsonObject = CommonJson.getJsonObject(list.get(2).toString());
						JSONArray array = CommonJson.getJsonArray(jsonObject, "Info");
						int i;
						// Page 1 writes from key 0. Later pages append after the stored rows: with
						// 10 rows, the new page starts at key 10.
						if(currentPage == 1){
							i = 0;
						}else{
							i = mapInfos.size();
						}
						json.getOrderData(array, i, mapInfos);
						// init builds a new adapter over the whole map and shows the total row
						// count.
						init();
					} else if (Integer.valueOf(list.get(0).toString()) == 1) {
						json.showToast(mActivity, Toast.LENGTH_SHORT, mActivity.getString(R.string.newdata, 0));
						if(mPullRefreshListView!=null){
							mPullRefreshListView.setPullToRefreshEnabled(false);
						}
					}
					break;
				case -1:
					json.showToast(mActivity, Toast.LENGTH_SHORT, mActivity.getString(R.string.notnetwork));
					// 接着按超时处理
				case 11:
					CommonJson.HideProgress(pd);
					// A failed page ends the refresh and gives its number back, so the next pull asks
					// for it again.
					if(mPullRefreshListView!=null){
						mPullRefreshListView.onRefreshComplete();
					}
					// Example: if the first page fails, currentPage drops from 1 to 0. The next
					// startThread call sees an empty map and sets it back to 1.
					currentPage--;
					break;
				case 100:
					intentOrderDetail(msg.obj.toString());
					break;
				case 200:
					// arg1 is the mapInfos key of the tapped row. In that row, str[0] is the order
					// number and str[1] is the total price.
					int position = msg.arg1;
					String str[] = mapInfos.get(position);
					if (!checkPay()) {//首先检测是否安装安全支付
						json.showToast(mActivity, Toast.LENGTH_SHORT, getString(R.string.pleaseinstallpay));
					} else {
						// While PARTNER is null, a new helper fetches the Alipay data and this
						// message starts no payment.
						if (PartnerConfig.PARTNER == null) {
							new UsedMobileSecurePayHelper(mActivity).getAlipayInfo();
							json.showToast(mActivity, Toast.LENGTH_LONG, "正在加载所需要的数据...");
						}else{//调用支付宝进行支付
							orderNumber = str[0];
							totalPrice = str[1];
							userPay(orderNumber);
						}
					}		
					break;
				case 21:
					buySuccess(msg.what);//支付成功
					break;
			}
		}
	};
	
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// As in the list above, position - 1 gives the map key. A key with no row gives
				// null, and the exception that follows is caught and printed.
				String str[] = mapInfos.get(position - 1);
				intentOrderDetail(str[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		view = mInflater.inflate(R.layout.my_order_fragments, null);
		txtNum = (TextView) view.findViewById(R.id.ordernum);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listask);
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(refListener);
		mPullRefreshListView.setOnItemClickListener(itemListener);
		return view;
	}
	
	private void init() {
		if(mPullRefreshListView != null){
			ada = new CommonAdapter(mActivity, mapInfos, 1, handler);
			mPullRefreshListView.setAdapter(ada);
			txtNum.setText(mapInfos.size() + "");
		}
	}
	
	public void startThread(int status) {
		// An empty map means nothing has loaded yet, so the request starts again from page 1.
		if(mapInfos.size() == 0){
			currentPage = 1;
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("UserAccount", MyApplication.getUserAccount());
		hashMap.put("PayStatus", status);
		hashMap.put("CurrentPage", currentPage);
		new Thread(new WebServiceOt(handler, hashMap, "userAccount_payStatus_currentPage", "OrderWebService.asmx/GetUserOrdersInfo", null)).start();
		showDialog();
	}
	
	private void showDialog() {
		// For other types, pd stays null and is never shown.
		if(type == 2){
			pd = CommonJson.ShowDialog(mActivity, mActivity.getString(R.string.loadingdata), mPullRefreshListView);
			pd.show();
		}
	}
	
	private void intentOrderDetail(String str) {
		Intent intent = new Intent(mActivity, OrderDetailFragment.class);
		intent.putExtra("ordernumber", str);
		intent.putExtra("current", current);
		startActivity(intent);
	}
	
	private boolean checkPay(){
		return helper.chckeExits(null, null);
	}

	private void buySuccess(int resultCode){
		Intent intent = new Intent(mActivity, Buy_Success.class);
		intent.putExtra("type", 0);//表示来自订单页面
		intent.putExtra("ordernumber", orderNumber);
		startActivity(intent);
		// The order number is cleared once it has been passed on, and the host activity is closed
		// so it does not stay behind the success screen.
		orderNumber =null;
		mActivity.finish();
	}
	
	/**
	 * Reused for every payment, so userPay clears it first.
	 */
	private List<Map<String,String>> params = new ArrayList<Map<String,String>>();
	private void userPay(String orderNumber){
		// Only this order is paid, so the list drops the orders paid before.
		params.clear();
		Map<String,String> map = new HashMap<String, String>();
		map.put("title", orderNumber);
		map.put("productInfo", orderNumber);
		params.add(map);
		// The price string is parsed as a float; a value that is not numeric throws
		// NumberFormatException.
		helper.usedMobileSecurePay(handler, orderNumber, params, "title", "productInfo", Float.parseFloat(totalPrice));
	}
}
