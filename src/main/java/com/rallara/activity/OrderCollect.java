/*
 * Collects the buyer's name, phone and invoice title for an order, registers the order on the
 * server, then starts payment through the Alipay helper. A submit click checks the user account,
 * the Alipay partner data and the form. getOrderInfo then builds the order JSON and startThread
 * posts it on a worker thread. handler receives the server reply (what 10) and, once the static
 * orderNumber is set, getProductInfo builds the product list that userPay hands to the helper. The
 * helper reports back through the same handler with 21 or 22, and buySuccess then empties the cart
 * and opens the result page. A null title means the order comes from the cart in
 * CommonClass.orderClass; otherwise it is a single product from the intent extras.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.appDemo4.PartnerConfig;
import com.alipay.android.appDemo4.UsedMobileSecurePayHelper;
import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCollect extends MyActivity {
	private EditText edCompany, edName, edTel;
	private TextView txtTotal, txtPrice;
	private ProgressDialog pd;
	/**
	 * Static, so its value is shared outside this screen. buySuccess and onDestroy reset it to
	 * null.
	 */
	public static String orderNumber;// 订单号
	private UsedMobileSecurePayHelper helper;
	private String number, title, totalPrice;
	/**
	 * One map per product, keyed "title" and "productInfo"; userPay passes these same key names to
	 * the helper.
	 */
	private List<Map<String, String>> params;
	private String productInfo;
	private String productNumber;
	private String name, tel;
	private CommonJson json = new CommonJson(this);
	/**
	 * The response field read by getJsonList when the order reply arrives.
	 */
	private String[] keyName = { "OrderNumber" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_collect);
		initMyActivityTitle(getString(R.string.orderdetail), true,
				R.drawable.submitorder, click);
		helper = new UsedMobileSecurePayHelper(this);
		number = getIntent().getStringExtra("number");
		totalPrice = getIntent().getStringExtra("totalPrice");
		title = getIntent().getStringExtra("title");
		productInfo = getIntent().getStringExtra("productInfo");
		productNumber = getIntent().getStringExtra("productNumber");
		edCompany = (EditText) findViewById(R.id.edbill);
		edName = (EditText) findViewById(R.id.edname);
		edTel = (EditText) findViewById(R.id.edtel);
		txtTotal = (TextView) findViewById(R.id.txttotal);
		txtPrice = (TextView) findViewById(R.id.txtmoney);
		txtTotal.setText(number);
		txtPrice.setText("￥" + totalPrice + "元");
		params = new ArrayList<Map<String, String>>();
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyApplication.registerUser(OrderCollect.this);
			// With no account after registerUser, the click stops here and no order is sent.
			if(MyApplication.getUserAccount()==null){
				return;
			}
			// Without partner data the helper fetches it and the user must click again. No order
			// is built on this click.
			if (PartnerConfig.PARTNER == null) {
				new UsedMobileSecurePayHelper(getApplicationContext())
						.getAlipayInfo();
				showToast(Toast.LENGTH_LONG, "正在加载所需要的数据...");
			} else {
				name = edName.getText().toString().trim();
				tel = edTel.getText().toString().trim();
				if (name.length() != 0 && tel.length() != 0) {
					// An extra check of the phone number. When it fails, nothing further happens
					// in this method.
					if (json.getNotNullData(tel, null)) {
						if (!checkPay()) {
							// 0 equals Toast.LENGTH_SHORT.
							showToast(0, getString(R.string.pleaseinstallpay));
						} else {
							getOrderInfo();
						}
					}
				} else {
					showToast(Toast.LENGTH_SHORT, getString(R.string.notnull));
				}
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// 提交订单号的返回
				CommonJson.HideProgress(pd);
				MyApplication.initJson().getJsonList(msg.obj.toString(),
						OrderCollect.this, 15, keyName, null);
				// Payment starts only if handling the reply produced an order number; otherwise
				// the screen stays as it is.
				if (orderNumber != null) {
					getProductInfo();
				}
				break;
			case 11:
				// 错误的返回
				CommonJson.HideProgress(pd);
				break;
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			case 21:
				// 支付完成的返回
				buySuccess(21);
				break;
			case 22:
				buySuccess(22);
				break;
			}
		}
	};

	/**
	 * 跳转到支付结果页面
	 * 
	 * @param type
	 *            21:支付成功 其他:支付失败
	 */
	private void buySuccess(int type) {
		Intent i = new Intent(this, Buy_Success.class);
		if (type == 21) {
			i.putExtra("type", 0);
		} else {
			i.putExtra("type", 1);
		}
		// The order number goes into the intent before it is cleared, and finish() closes this
		// screen.
		i.putExtra("ordernumber", orderNumber);
		// 把导购车里的数据清空
		if (CommonClass.orderClass != null) {
			CommonClass.orderClass.clear();
			CommonClass.orderClass = null;
		}
		deleteGuideCar();
		startActivity(i);
		orderNumber = null;
		finish();
	}

	/**
	 * 导购车提交清空缓存产品表
	 */
	private void deleteGuideCar() {
		String sql = "delete from CacheProduct";
		MyApplication.dataProvider.execute(sql);
	}

	/**
	 * 获得产品名称
	 */
	private void getProductInfo() {
		if (title == null) {// 非即时购买
			// Cart entries hold the title at index 0 and the product info at index 2.
			int j = CommonClass.orderClass.size();
			for (int i = 0; i < j; i++) {
				String[] obj = CommonClass.orderClass.get(i);
				if (obj != null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", obj[0]);
					map.put("productInfo", obj[2]);
					params.add(map);
				}
			}
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", title);
			map.put("productInfo", productInfo);
			params.add(map);
		}
		userPay();
	}

	private void startThread(String obj) {
		new Thread(new WebServiceOt(handler, null, "orderInfo",
				"OrderWebService.asmx/AddOrderInfo", obj)).start();
		// The request thread starts first; handler hides this dialog on any reply: success, error
		// or no network.
		pd = CommonJson.ShowDialog(this, getString(R.string.loadordernumber));
		pd.show();
	}

	/**
	 * 获得订单号
	 */
	private void getOrderInfo() {
		try {
			JSONObject jsonO = new JSONObject(), json;
			JSONArray jsonA = new JSONArray();
			jsonO.put("UserAccount", MyApplication.getUserAccount());
			jsonO.put("UserName",
					URLEncoder.encode(edName.getText().toString(), "UTF-8"));
			jsonO.put("PayType", "1");
			jsonO.put("OrderPrice", totalPrice);
			jsonO.put("ConnectPhone", edTel.getText().toString());
			jsonO.put("InvoiceTitle",
					URLEncoder.encode(edCompany.getText().toString(), "UTF-8"));
			if (title == null) {// 非即时购买（在导购车里点提交）
				int len = CommonClass.orderClass.size();
				for (int i = 0; i < len; i++) {
					String[] info = CommonClass.orderClass.get(i);
					// Null cart entries are skipped, as in getProductInfo.
					if (info == null) {
						continue;
					}
					json = new JSONObject();
					// Cart entries hold the product number at index 6 and the price, as text, at
					// index 1.
					json.put("ProductNumber", info[6]);
					json.put("Price", Float.parseFloat(info[1]));
					jsonA.put(json);
				}
			} else {// 即时购买
				json = new JSONObject();
				json.put("ProductNumber", productNumber);
				json.put("Price", Float.parseFloat(totalPrice));
				jsonA.put(json);
			}
			jsonO.put("ProductList", jsonA);
			startThread(jsonO.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查支付宝支付是否可用
	 * 
	 * @return 可以支付时返回true
	 */
	private boolean checkPay() {
		String ordername = edName.getText().toString();
		String orderprice = totalPrice;
		String orderphone = edTel.getText().toString();
		String ordercompany = edCompany.getText().toString();
		String ordertitle = title;
		String ordernumber = productNumber;
		String proinfo = productInfo;
		// The helper receives seven values in a fixed order: name, price, phone, invoice title,
		// title, product number, product info.
		ArrayList<String> al = new ArrayList<String>();
		al.add(ordername);
		al.add(orderprice);
		al.add(orderphone);
		al.add(ordercompany);
		al.add(ordertitle);
		al.add(ordernumber);
		al.add(proinfo);
		return helper.chckeExits(this, al);
	}

	private void userPay() {
		helper.usedMobileSecurePay(handler,
				OrderCollect.orderNumber, params,
				"title", "productInfo",
				Float.parseFloat(totalPrice));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonJson.closeProgress(pd);
		OrderCollect.orderNumber = null;
	}

	public void onResume() {
		super.onResume();
		// Umeng session tracking needs matching onResume and onPause calls for each activity.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
