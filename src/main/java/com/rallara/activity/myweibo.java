/*
 * Runs Sina Weibo OAuth sign-in as soon as it is constructed and turns a successful authorization
 * into an app login. On a valid token it saves the token and sends the user's uid, with user type
 * 2, to the CheckUniteLogin web service on a new thread. When the class's own handler receives
 * message 10, it replaces the local UserInfo rows with that uid and opens HomePage. The uid map is
 * shared between the auth callback and the handler, so message 10 must follow onComplete.
 */
package com.rallara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.rallara.AccessTokenKeeper;
import com.rallara.HomePage;
import com.rallara.MyApplication;
import com.rallara.thread.WebServiceOt;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.HashMap;

public class myweibo {
	private TextView mTokenText;
	/** 授权得到的 Token */
	private Oauth2AccessToken mAccessToken;
	/** 授权范围 */
	public static final String sSCOPE =
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog";
	/** 微博开放平台上应用的 APP Key */
	public static String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	/** 微博开放平台上应用配置的授权回调页 */
	public static String REDIRECT_URL = "http://api.weibo.com/oauth2/default.html";
	/** WeiboAuth 的对象，用于实现授权 */
	private WeiboAuth mWeiboAuth;

	Context context;
	HashMap<String, Object> hashMap;

	public myweibo(Context context, Handler handler) {
		super();
		this.context = context;
		// 初始化对象，并传入相应参数
		mWeiboAuth = new WeiboAuth(context, CONSUMER_KEY, REDIRECT_URL, sSCOPE);
		// Authorization starts inside the constructor; the handler field initializer has already
		// run by then, so the listener can post to it.
		mWeiboAuth.anthorize(new AuthListener());
	}

	/**
	 * 将用户登录信息插入数据库
	 * 
	 * @param obj
	 *            用户账号及用户类型（2——新浪微博）
	 */
	private void insertWeiBoAndQQInfo(Object[] obj) {
		// The two placeholders are bound in order from obj, account first and type second.
		String sql = "insert into UserInfo(UserAccount,UserType) values(?,?)";
		MyApplication.dataProvider.execute(sql, obj);
	}

	/**
	 * 删除表数据
	 */
	private void deleteUserInfo() {
		// Removes every row, so after the following insert the table holds only the newly
		// signed-in user.
		String sql = "delete from UserInfo";
		MyApplication.dataProvider.execute(sql);
	}

	/**
	 * 将用户登录信息插入数据库
	 */
	private void insertUserInfo(String sql, Object[] obj) {
		try {
			MyApplication.dataProvider.execute(sql, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微博认证授权回调类
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// If the session is not valid nothing happens, just as with cancel and errors below.
			if (mAccessToken.isSessionValid()) {
				Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
				// 保存 Token
				AccessTokenKeeper.keepAccessToken(context, mAccessToken);
				// The user's Weibo uid, the same at every sign-in, is sent as UniqueId; UserType 2
				// marks Sina Weibo.
				String uId = values.getString("uid");
				hashMap = new HashMap<String, Object>();
				hashMap.put("UniqueId", uId);
				hashMap.put("UserType", 2);
				hashMap.put("Source", "Android");

				String info = "uniqueId_userType";
				String methodName = "CheckUniteLogin";
				new Thread(new WebServiceOt(handler, hashMap, info,
						"UserWebService.asmx/" + methodName, null)).start();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * Created with no looper argument, this Handler runs on the thread that constructs the object.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				deleteUserInfo();
				// The account is the uid sent from onComplete. Any message other than 10 is ignored.
				Object[] obj = new Object[] { hashMap.get("UniqueId"), 2 };
				insertWeiBoAndQQInfo(obj);
				Intent intent = new Intent(context, HomePage.class);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
