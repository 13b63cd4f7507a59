/*
 * Holds process-wide setup and shared state. At start it installs the crash handler, opens the
 * database provider, starts the push service and registers a custom notification layout. Static
 * helpers hand out one shared database provider and JSON helper and cache the logged-in account
 * read from the local user table. They also apply a press-twice-to-exit rule on the back key and
 * prompt for login when no account is stored.
 */
package com.rallara;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alipay.android.appDemo4.PartnerConfig;
import com.rallara.activity.Cfa_One_Course;
import com.rallara.activity.Login;
import com.rallara.activity.ShouYeActivity;
import com.rallara.db.DBManager;
import com.rallara.db.DataProvider;
import com.rallara.thread.CommonJson;
import com.rallara.view.CustomDialog;

public class MyApplication extends Application {

	// 数据库
	public static DataProvider dataProvider;
	// 唯一用户
	public static String userAccount;

	private static int version = 1;

	/**
	 * Counts back presses since the last MyActivity opened: onCreate there sets it to 0, and
	 * backPressed raises it to 1.
	 */
	public static int exit = 0;

	// 获取系列化数据数据对象
	private static CommonJson json;

	@Override
	public void onCreate() {
		super.onCreate();

		/* 崩溃日志监控 */
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		init();

		// 极光推送初始化
		JPushInterface.init(this); // 初始化 JPush
		JPushInterface.setDebugMode(false); // 关闭调试日志

		// 通知栏样式
		setStyleCustom();

	}

	public static Animation getAnimation(Context context, int id) {
		return AnimationUtils.loadAnimation(context, id);
	}

	private void setStyleCustom() {

		// 自定义通知栏布局及图标
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				this, R.layout.customer_notitfication_layout, R.id.icon,
				R.id.title, R.id.text);
		// The same drawable serves as the status bar icon and as the icon inside the custom
		// layout. The builder is registered under id 2.
		builder.statusBarDrawable = R.drawable.niom;
		builder.layoutIconDrawable = R.drawable.niom;
		JPushInterface.setPushNotificationBuilder(2, builder);

	}

	// 获取数据库对象
	public static DataProvider getDataProvider(Context context) {

		// onCreate already sets this field through init, so this branch creates a provider only
		// while the field is still null.
		if (dataProvider == null) {

			dataProvider = new DataProvider(context, version);

		}

		return dataProvider;
	}

	// 获取系列化数据对象
	public static CommonJson initJson() {
		if (json == null) {
			json = new CommonJson();
		}
		return json;
	}

	// 返回键监听
	public static void backPressed(Activity context) {
		// With a stored account, the first press only shows a hint and sets exit to 1. The next
		// press, or any press with no account, clears the cached video link and partner value and
		// finishes the activity.
		if (exit==0&&getUserAccount() != null) {
			Toast.makeText(context, context.getString(R.string.exitapplication), Toast.LENGTH_SHORT).show();
			exit++;
		} else {
			Cfa_One_Course.videoUrl = null;
			PartnerConfig.PARTNER=null;
			context.finish();
		}
	}

	private void init() {
		dataProvider = new DataProvider(this, version);
	}

	/**
	 * 获取已登录用户
	 * 
	 * **/
	public static String getUserAccount() {
		SQLiteCursor cursor = null;
		// The database is queried only while the cache is null. If the query returns several rows,
		// column 1 of the last row is kept.
		if (userAccount == null) {
			try {
				cursor = DBManager.getUserInfo();
				while (cursor.moveToNext()) {
					userAccount = cursor.getString(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// No cursor when the query itself failed, e.g. without the table.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return userAccount;

	}

	/**
	 * 没有登录
	 * 
	 * */
	public static void registerUser(final Context context) {
		// Does nothing when an account is known. Otherwise the dialog hides its question area and
		// shows a fixed question. Confirm opens the login screen, and the close icon only
		// dismisses the dialog.
		if (getUserAccount() == null) {
			final CustomDialog dialog = new CustomDialog(context,
					R.layout.questiondialog, ShouYeActivity.metrics[1] / 3,
					ShouYeActivity.metrics[0] - 100, R.style.Theme_dialog);
			dialog.show();

			LinearLayout linear = (LinearLayout) dialog
					.findViewById(R.id.linquestion);
			linear.setVisibility(View.GONE);

			TextView txt = (TextView) dialog.findViewById(R.id.txtremark);
			txt.setText(context.getString(R.string.remark));
			TextView txtContent = (TextView) dialog
					.findViewById(R.id.txtcontent);
			txtContent.setText("您好,是否现在去登录?");
			txtContent.setVisibility(View.VISIBLE);

			Button btnConfirm = (Button) dialog.findViewById(R.id.btnconfirm);
			btnConfirm.setText(context.getString(R.string.yes));
			btnConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					Intent intent = new Intent(context, Login.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			});

			ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgclose);
			imgClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();

				}
			});
		}
	}
}
