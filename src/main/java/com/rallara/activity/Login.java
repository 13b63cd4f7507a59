/*
 * Signs a user in through the app's own account, QQ or Weibo, and stores the result in the local
 * UserInfo table. Each path ends in onCheckLogin, which sends a CheckLogin or CheckUniteLogin
 * request on a background thread. Replies come back to handler by message code, and a good reply
 * goes to LoginAction, which clears UserInfo, inserts the returned row, sets UserType from
 * loginType and opens HomePage. The buttons, the SDK callbacks and onCheckLogin share loginType,
 * uid and openid, so those fields must be set before onCheckLogin runs.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallara.AccessTokenKeeper;
import com.rallara.HomePage;
import com.rallara.IntrusionActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.db.DBManager;
import com.rallara.service.NetWorkService;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends IntrusionActivity {
	private EditText edUser, edPwd;
	private Button btnLogin, btnSina, btnQQ, btnVisitLogin;
	private TextView txtForget, txtRegister;
	private HashMap<String, Object> hashMap;
	private ProgressDialog pd;
	private Intent service;
	public static final String sSCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog";
	// 登录类型，默认：普通用户登录。登录类型：0：普通用户登录；1：QQ用户登录；2：微博用户登录
	private int loginType = 0;
	/**
	 * 新浪Consumer Key
	 */
	public static String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * 回调地址，请再授权管理页中的高级信息里填写。
	 */
	public static String REDIRECT_URL = "http://api.weibo.com/oauth2/default.html";

	/**
	 * Weibo token built from the case 20 reply; it is saved, and the login goes on, only while
	 * isSessionValid() is true.
	 */
	private Oauth2AccessToken accessToken;
	/**
	 * Weibo user id from the same reply; onCheckLogin sends it as UniqueId when loginType is 2.
	 */
	private String uid = null;
	public static String SinaWeiBoAppSecret = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.login);
		edUser = (EditText) findViewById(R.id.edusername);
		edPwd = (EditText) findViewById(R.id.edpassword);
		btnLogin = (Button) findViewById(R.id.btnlogin);
		btnSina = (Button) findViewById(R.id.btnsina);
		btnQQ = (Button) findViewById(R.id.btnqq);
		btnSina.setOnClickListener(click);
		btnQQ.setOnClickListener(click);
		btnVisitLogin = (Button) findViewById(R.id.btnvisit);
		txtForget = (TextView) findViewById(R.id.txtforget);
		txtRegister = (TextView) findViewById(R.id.txtregister);
		txtForget.setOnClickListener(click);
		txtRegister.setOnClickListener(click);
		btnLogin.setOnClickListener(click);
		btnVisitLogin.setOnClickListener(click);
		// The intent is kept so that onDestroy and the visitor button can stop NetWorkService.
		service = new Intent(this, NetWorkService.class);
		startService(service);
	}

	/**
	 * Routes every tap on this screen by view id. Where a login starts, loginType is set first,
	 * because onCheckLogin and the SDK callbacks read it later.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtforget:
				Intent intent = new Intent(Login.this, Reset_PassWord.class);
				startActivity(intent);
				break;
			case R.id.txtregister:
				intent = new Intent(Login.this, Register_User.class);
				intent.putExtra("login", 1);
				startActivityForResult(intent, 100);
				break;
			case R.id.btnlogin:
				loginType = 0;
				onCheckLogin();
				break;
			case R.id.btnsina:
				loginType = 2;
				// With a Weibo key present, the Weibo flow starts with handler as its reply
				// target. Without a key, the toast says whether the network is down or data is
				// still loading.
				if (CONSUMER_KEY != null) {
					new myweibo(Login.this, handler);
				} else {
					if (!NetWorkService.isNet) {
						showToast(Toast.LENGTH_SHORT,getString(R.string.notnetwork));
						// This early return, like the one in the QQ case, skips the shake
						// animation at the end.
						return;
					}else{
						showToast(Toast.LENGTH_SHORT,"正在加载所需要的数据！");
					}
				}
				break;
			case R.id.btnqq:
				loginType = 1;
				try {
					// A new Tencent instance is made on every tap. onClickLogin then logs in or,
					// if the session is already valid, logs out.
					if (APP_ID != null) {
						mTencent = Tencent.createInstance(APP_ID,getApplicationContext());
						onClickLogin();
					} else {
						if (!NetWorkService.isNet) {
							showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
							return;
						}else{
							showToast(Toast.LENGTH_SHORT,"正在加载所需要的数据！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnvisit:
				// Visitors go straight to HomePage and the service is stopped here. Login stays on
				// the back stack because finish() is not called.
				intent = new Intent(Login.this, HomePage.class);
				startActivity(intent);
				stopService(service);
				break;
			}
			// Reached by every case that ends with break, so links and buttons alike shake.
			v.startAnimation(MyApplication.getAnimation(Login.this, R.anim.shake));
		}
	};

	/**
	 * Builds the request for the current loginType and starts it. The screen fields are read only
	 * for type 0; types 1 and 2 send the id from the SDK. Example: a QQ login sends
	 * UniqueId=openid, UserType=1 and Source=Android to UserWebService.asmx/CheckUniteLogin.
	 */
	private void onCheckLogin() {
		hashMap = new HashMap<String, Object>();
		String func = null;
		String method = null;
		if (loginType == 0) {
			String userAccount = edUser.getText().toString();
			// Blank fields stop here with a prompt, and no request is sent.
			if (userAccount.length() == 0 || userAccount.equals("")) {
				showToast(Toast.LENGTH_SHORT, getString(R.string.inputuser));
				return;
			}
			String passWord = edPwd.getText().toString();
			if (passWord.length() == 0 || passWord.equals("")) {
				showToast(Toast.LENGTH_SHORT, getString(R.string.inputpwd));
				return;
			}
			hashMap.put("UserAccount", edUser.getText().toString());
			hashMap.put("Password", edPwd.getText().toString());
			func = "userInfo";
			method = "CheckLogin";
		} else {
			if (loginType == 2 || loginType == 1) {
				String key = loginType == 1 ? openid : uid;
				hashMap.put("UniqueId", key);
				hashMap.put("UserType", loginType);
				hashMap.put("Source", "Android");
				func = "uniqueId_userType";
				method = "CheckUniteLogin";
			}
		}
		new Thread(new WebServiceOt(handler, hashMap, func, "UserWebService.asmx/"
				+ method, null)).start();
		// The dialog is made after the thread starts. Handler runs on this main thread, so pd is
		// assigned before any reply can be handled.
		pd = CommonJson.ShowDialog(Login.this, getString(R.string.logining));
		pd.show();
	}

	/**
	 * Takes both the web service replies and the Weibo token reply. -1 shows the no-network
	 * notice, 10 carries a reply body, 11 shows the timeout notice and 20 carries a token JSON;
	 * other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("loginhandler", msg.what + "");
			switch (msg.what) {
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT,getString(R.string.notnetwork));
				break;
			case 10:
				CommonJson.HideProgress(pd);
				LoginAction(msg.obj.toString());
				break;
			case 11:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT,getString(R.string.logintimeout));
				break;
			// Reads access_token, expires_in and uid. A missing key throws, and the login stops
			// after the stack trace with no message.
			case 20:
				CommonJson.HideProgress(pd);
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					String token = json.getString("access_token");
					String expires_in = json.getString("expires_in");
					uid = json.getString("uid");
					accessToken = new Oauth2AccessToken(token, expires_in);
					// An invalid session ends here without a message.
					if (accessToken.isSessionValid()) {
						AccessTokenKeeper
								.keepAccessToken(Login.this, accessToken);
						onCheckLogin();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * UserType is written only if the insert succeeds. A failed insert skips the update and is
	 * passed on to LoginAction.
	 */
	private void insertUserInfo(String sql, Object[] obj) {
		try {
			MyApplication.dataProvider.execute(sql, obj);
			updateWeiBoAndQQInfo(loginType);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Rebuilds the local UserInfo row from the reply. Only local column names are read, and values
	 * whose text is "null" are dropped. A nonzero code at index 0 shows the message at index 1 and
	 * stays on this screen, as does a reply that cannot be stored.
	 */
	private void LoginAction(String msg) {
		String[] userInfo;
		StringBuffer sb;
		try {
			ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg);
			if ((Integer) list.get(0) != 0) {
				showToast(Toast.LENGTH_SHORT,list.get(1).toString());
				return;
			}
			// Clearing first leaves UserInfo with only this login's row, which is what lets the
			// later update set UserType on every row.
			deleteUserInfo();
			JSONObject jo1 = CommonJson.getJsonObject(list.get(2).toString());
			JSONArray ja = CommonJson.getJsonArray(jo1, "Info");
			// The table's own column names decide which reply fields are copied, so a reply field
			// with no matching column is ignored.
			SQLiteCursor cursor = DBManager.getUserInfo();
			userInfo = cursor.getColumnNames();
			cursor.close();
			ArrayList<Object> listData = new ArrayList<Object>();
			ArrayList<String> listInfo = new ArrayList<String>();
			sb = new StringBuffer();
			sb.append("insert into UserInfo (");
			for (int i = 0, len = ja.length(); i < len; i++) {
				JSONObject o = ja.getJSONObject(i);
				// Columns are read up to, but not including, the last one. A column missing from
				// the reply makes o.get throw, which ends in the failure toast. Example: columns
				// A, B, C and reply {A:1, B:null} copy only A, giving insert into UserInfo
				// (A)values(?).
				for (int j = 0, lens = userInfo.length - 1; j < lens; j++) {
					Object objValue = o.get(userInfo[j]);
					if (!objValue.toString().trim().equals("null")) {
						listData.add(objValue);
						listInfo.add(userInfo[j]);
					}
				}
			}
			// Joins the kept names with commas and closes the parenthesis after the last one.
			for (int i = 0, len = listInfo.size(); i < len; i++) {
				if (i == len - 1) {
					sb.append(listInfo.get(i) + ")");
				} else {
					sb.append(listInfo.get(i) + ",");
				}
			}
			sb.append("values(");
			// Adds one placeholder per value, in the same order as the names, so each bound value
			// lines up with its column.
			Object[] obj = new Object[listData.size()];
			for (int i = 0, len = listData.size(); i < len; i++) {
				if (i == len - 1) {
					sb.append("?)");
				} else {
					sb.append("?,");
				}
				obj[i] = listData.get(i);
			}
			insertUserInfo(sb.toString(), obj);
		} catch (Exception e) {
			// A malformed or incomplete reply, or a failed insert, is a failed login.
			e.printStackTrace();
			showToast(Toast.LENGTH_SHORT, "登录失败");
			return;
		}
		// Reached only when the insert and the UserType update have both succeeded. Login finishes
		// so that Back does not return here.
		Intent intent = new Intent(Login.this, HomePage.class);
		startActivity(intent);
		this.finish();
	}

	private void deleteUserInfo() {
		String sql = "delete from UserInfo";
		MyApplication.dataProvider.execute(sql);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(service);
		CommonJson.closeProgress(pd);
	}

	/**
	 * Sets UserType on all rows, which after LoginAction's delete and insert is just the new row.
	 * For example, a Weibo login stores 2.
	 */
	private void updateWeiBoAndQQInfo(int obj) {
		String sql = "update UserInfo set UserType =" + obj;
		MyApplication.dataProvider.execute(sql);
	}

	// 腾讯
	public static Tencent mTencent;
	public static String APP_ID = null;
	private static final String SCOPE = "get_user_info,get_simple_userinfo";
	/**
	 * Set by BaseUiListener.onComplete and sent as UniqueId when loginType is 1.
	 */
	private String openid;

	private void onClickLogin() {
		if (!mTencent.isSessionValid()) {
			IUiListener listener = new BaseUiListener();
			mTencent.login(this, SCOPE, listener);
		} else {
			mTencent.logout(this);
		}
	}

	/**
	 * Receives the QQ login result: success stores openid and runs onCheckLogin, an error shows
	 * its detail, and a cancel does nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			try {
				openid = response.getString("openid");
				onCheckLogin();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			showToast(Toast.LENGTH_LONG, e.errorDetail);
		}

		@Override
		public void onCancel() {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("sample", "onActivityResult:" + requestCode);
		// Registration was started with request code 100, and result code 20 from it goes straight
		// to HomePage.
		if (requestCode == 100 && resultCode == 20) {
			Intent intent = new Intent(Login.this, HomePage.class);
			startActivity(intent);
			Login.this.finish();
		}
		// Every result is then passed to the Tencent SDK once it exists, so that the QQ login can
		// complete.
		if (mTencent == null)
			return;
		if (mTencent.onActivityResult(requestCode, resultCode, data) == true)
			return;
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
