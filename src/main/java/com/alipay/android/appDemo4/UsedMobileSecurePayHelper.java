/*
 * Builds an Alipay order string, signs it with RSA and hands it to MobileSecurePayer, then turns
 * the asynchronous result into success or failure messages for the caller's Handler. setPayInfo
 * must fill the PartnerConfig statics before either usedMobileSecurePay overload runs, or startPay
 * stops at the missing-partner dialog. Both overloads store the order fields and call startPay,
 * which checks for the payment component, builds the quoted key=value order, signs it and sends
 * it. The result arrives on mHandler as what 1, and the caller's handler then receives 21 for
 * success or 22 for failure.
 */
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UsedMobileSecurePayHelper {
	/**
	 * Shown only after pay() accepts the order; closeProgress dismisses it when the result message
	 * arrives.
	 */
	private ProgressDialog mProgress = null;
	//订单号
	private String orderNum;
	//商品名称
	private String proName="";
	//商品描述
	private String proDetail="";
	//交易金额
	private double money;
	//商品名称
	private String pName;
	//商品详情
	private String pDetail;
	
	private Context context;
	/**
	 * The caller's handler receives 21 after a verified 9000 result and 22 on any other outcome.
	 * It is null until a usedMobileSecurePay overload runs.
	 */
	private Handler handler;
	
	private List<Map<String, String>> prodectData;
	
	public void getInfo() {
		List<Map<String, String>> list=new ArrayList<Map<String,String>>();  
	}
	
	public void getAlipayInfo() {
		
		new Thread(new WebServiceOt(mHandler, null, null,
				"OrderWebService.asmx/GetAlipayConfig", null));  
	}
	
	/**
	 * Writes the process-wide PartnerConfig statics, so every helper instance signs with the last
	 * values set here.
	 */
	public void setPayInfo(String PARTNER, String SELLER, String RSA_PRIVATE,
			String RSA_ALIPAY_PUBLIC, String NOTIFY_URL ) {
		PartnerConfig.PARTNER=PARTNER;
		PartnerConfig.SELLER=SELLER;
		PartnerConfig.RSA_PRIVATE=RSA_PRIVATE;
		PartnerConfig.RSA_ALIPAY_PUBLIC=RSA_ALIPAY_PUBLIC; 
		PartnerConfig.NOTIFY_URL=NOTIFY_URL;
		
	}
	
	/**
	 * @param context 上下文
	 */
	public UsedMobileSecurePayHelper(Context context) {
		
		this.context=context;
	}
	/**
	 * 使用list
	 * @param handler 
	 * @param orderNum 订单号
	 * @param prodectData 所有商品的list集合
	 * @param pName 标识商品名称的字段
	 * @param pDetail 标识商品描述的字段
	 * @param money 交易金额
	 */
	public void usedMobileSecurePay(Handler handler,String orderNum,
			List<Map<String, String>> prodectData ,String pName,
			String pDetail,double money) {
		//订单号
		this.handler=handler;
		this.orderNum = orderNum;
		this.prodectData=prodectData;
		this.pName=pName;
		this.pDetail=pDetail;
		this.money=money;
		//拼接所有商品的名称和描述
		proName="";
		proDetail="";
		// Joins the field named by pName and pDetail from each map with '-'. Maps titled A and B
		// give "A-B-", which is trimmed to "A-B" below. A map lacking the key contributes the text
		// null.
		for (int i=0;i<prodectData.size();i++) {
			proName+=prodectData.get(i).get(pName)+"-";
			proDetail+=prodectData.get(i).get(pDetail)+"-";
		}
		// Drops the trailing '-'. An empty list leaves both strings empty, so substring(0, -1)
		// throws; the list must hold at least one entry.
		proName=proName.substring(0, proName.length()-1);
		proDetail=proDetail.substring(0, proDetail.length()-1);
		startPay();
	}
	/**
	 * Keys passed to getJsonList when the config reply (what 10) arrives on mHandler.
	 */
	private String[] name= {"PrivateKey",
			"AlipayPublicKey",
			"NotifyUrl",
			"PartnerID",
			"SellerNo",
			"QQAppKey",
			"SinaWeiBoAppKey",
			"SinaWeiBoRedirectUrl",
			"FreePlayDuration",
			"SinaWeiBoAppSecret"
			};
	
	
	/**
	 * 
	 * @param handler
	 * @param orderNum 订单号
	 * @param proName 商品名称
	 * @param proDetail 商品描述
	 * @param money 交易金额
	 */
	public void usedMobileSecurePay(Handler handler,String orderNum,
			String proName ,String proDetail,double money) {
		this.handler=handler;
		this.orderNum = orderNum;
		this.proName = proName;
		this.proDetail = proDetail;
		this.money = money;
		startPay();
	}
	public boolean chckeExits(Activity c ,ArrayList<String> al) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context,al,c);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		return isMobile_spExist;
	}
	private void startPay()
	{
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context,null,null);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {
			// PARTNER and SELLER must be non-empty. A failed check shows the dialog and sends
			// nothing, so the caller's handler gets neither 21 nor 22.
			if (!checkInfo()) {
				BaseHelper.showDialog(context, "提示",
						"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
						R.drawable.infoicon);
				return;
			}

			try {
				
				String orderInfo = getOrderInfo();
				
				String signType = getSignType();
				// sign ignores signType; the signature always uses RSA_PRIVATE.
				String strsign  = sign(signType, orderInfo);

				Log.v("sign:", strsign); 
				// Escapes the signature with the platform default charset before it is placed
				// inside the quoted sign field.
				strsign = URLEncoder.encode(strsign);
				// The final request is the order fields, then &sign="...", then &sign_type="RSA".
				// The sign_type part is appended after signing, so the signature does not cover
				// it.
				String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&"
						+ getSignType();
				MobileSecurePayer msp = new MobileSecurePayer();
				
				// what 1 tags the result so that mHandler's case 1 handles it. The progress dialog
				// appears only when pay returns true.
				boolean bRet = msp.pay(info, mHandler, 1, context);
				if (bRet) {
					mProgress = BaseHelper.showProgress(context, null,"正在支付", false, true);
				}
			} catch (Exception ex) {
				// Any exception while building, signing or sending the order ends in a toast, and
				// the caller's handler gets no message.
				json.showToast(context, 0, context.getString(R.string.remote_call_failed));
			}
		}
	}
	private CommonJson json=MyApplication.initJson();
		
	/**
	 * Handles both the config reply (what 10) and the payment result (what 1); what -1 reports
	 * that there is no network.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {  
			System.out.println(msg.what+"ddd"+msg.obj);
			if (msg.what==10) {
				json.getJsonList(msg.obj.toString(),
						context, 16, name, null);
			} 
			if (msg.what==-1) {
				json.showToast(context, 0, context.getString(R.string.notnetwork));
			}
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1:
				{
					closeProgress();

					try {
						//获取支付宝返回的信息
						//判断是否支付成功
						String tradeStatus ="resultStatus={";
						// Extracts the status between "resultStatus={" and "};memo=". For
						// "resultStatus={9000};memo=..." the start is 0+14 and the end is 18,
						// giving "9000". A reply without "};memo=" makes substring throw, and the
						// raw string is then toasted.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart+=tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart,imemoEnd);
						//支付宝返回的信息的验签类
						ResultChecker resultChecker = new ResultChecker(strRet);
						// A return of 1 is treated as a failed signature check; any other value
						// falls through to the status test.
						int retVal = resultChecker.checkSign();
						if (retVal==1) {
							json.showToast(context, 0, "验证签名失败,支付宝支付失败，您可以到我的订单中重新支付");
							handler.sendEmptyMessage(22);
						}else {
							if (tradeStatus.equals("9000")) {
								json.showToast(context, 0, "支付宝支付成功，网络可能稍有延迟显示状态不准确");
								handler.sendEmptyMessage(21);
							}else {
								json.showToast(context, 0, "支付宝支付失败，您可以到我的订单中重新支付");
								handler.sendEmptyMessage(22);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Parsing failures show the raw result string for 3000 ms, and neither 21
						// nor 22 is sent.
						BaseHelper.showToast(context, strRet, 3000);
					}
				}
				break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private boolean checkInfo() {
		String partner = PartnerConfig.PARTNER;
		String seller = PartnerConfig.SELLER;
		if (partner == null || partner.length() <= 0
				|| seller == null || seller.length() <= 0)
			return false;

		return true;
	}
	/**
	 * Builds key="value" pairs joined by '&'. total_fee uses the string form of the double, so 10
	 * becomes "10.0" and 12.5 stays "12.5". Null statics appear as the text null.
	 */
	private String getOrderInfo() {
		String strOrderInfo = "partner=" + "\"";
		strOrderInfo += PartnerConfig.PARTNER;
		strOrderInfo += "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=\"";
		strOrderInfo += PartnerConfig.SELLER;
		strOrderInfo += "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=\"";
		strOrderInfo += orderNum;
		strOrderInfo += "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject=\"";
		strOrderInfo += proName;
		strOrderInfo += "\"";
		strOrderInfo += "&";
		strOrderInfo += "body=\"";
		strOrderInfo += proDetail;
		strOrderInfo += "\"";
		strOrderInfo += "&";
		strOrderInfo += "total_fee=\"";
		strOrderInfo += money;
		strOrderInfo += "\"";
		strOrderInfo += "&";
		strOrderInfo += "notify_url=\"";

		strOrderInfo += PartnerConfig.NOTIFY_URL;
		strOrderInfo += "\"";
		return strOrderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *          签名方式
	 * @param content
	 *          待签名订单信息
	 */
	 String sign(String signType, String content) {
		return Rsa.sign(content, PartnerConfig.RSA_PRIVATE);
	}
	
	/**
	 * Forwards a back key press, with a null event, to the given activity when the dialog is
	 * cancelled.
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;
		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	
	
	/**
	 * Clears the reference after dismissing, so a second call does nothing. Dismissal errors are
	 * only printed.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
