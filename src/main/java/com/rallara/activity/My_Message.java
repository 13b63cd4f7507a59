/*
 * Shows the user's messages, which are kept in the local MESSAGE table and opened by type. In
 * onCreate, getData first stores any pending push from MyReceiver.message. It then reads the table
 * back, keeping up to 21 rows in listData and deleting rows beyond that. init then builds a list
 * with pulling disabled. A tap routes on the row's getText4 value: exam screens, news, a
 * PrepareOrMsg page, or, for "2", a request for a video URL. When code 10 returns that URL, the
 * handler opens PlayVideo for result 100, and onActivityResult reopens it at a returned position.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.ImageAndText;
import com.rallara.async.ImageAndTextListAdapter;
import com.rallara.broadcast.MyReceiver;
import com.rallara.db.DBManager;
import com.rallara.db.SharedPreferencePorvider;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.rallara.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class My_Message extends MyActivity {
	private List<ImageAndText> listData;
	private PullToRefreshListView mPullRefreshListView;
	private ProgressDialog pd;
	/**
	 * Key names read from a push message, in the same order as the MESSAGE columns after the first
	 * one.
	 */
	private String[] name = new String[] { "ImageUrl", "Title", "Time", "Id",
			"Type" };
	private String beforeDate;
	/**
	 * Used both to parse and to format message times, so stored times are date-only strings.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Title of the last tapped video message, kept so the player can be started again from
	 * onActivityResult.
	 */
	private String title;
	private CommonJson json = MyApplication.initJson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);
		initMyActivityTitle(getString(R.string.mymessage));
		beforeDate = DateUtil.getFormatTime(0, "yyyy-MM-dd");
		getData();
		init();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				CommonJson.HideProgress(pd);
				break;
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			case 10:
				CommonJson.HideProgress(pd);
				json.getJsonInfos(msg.obj.toString(), My_Message.this, 19,
						new String[] { "VideoUrl" }, null, 0);
				// Only a URL longer than 10 characters opens the player; otherwise the tap ends
				// with the dialog hidden and nothing opened.
				if (json.videoUrl != null && json.videoUrl.length() > 10) {
					Intent intent = new Intent(My_Message.this, PlayVideo.class);
					intent.putExtra("videoUrl", json.videoUrl);
					intent.putExtra("EnableViewVideo", "false");
					// Request code 100 ties the player's result back to onActivityResult.
					intent.putExtra("three", 2);
					intent.putExtra("title", title);
					startActivityForResult(intent, 100);
				}
				break;

			}
		}

	};

	private void init() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listask);
		ImageAndTextListAdapter ada = new ImageAndTextListAdapter(
				My_Message.this, listData, mPullRefreshListView, 2, handler);
		mPullRefreshListView.setAdapter(ada);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnItemClickListener(itemListener);

	}

	public void onStart() {
		super.onStart();
		SharedPreferencePorvider.PlayState(My_Message.this, 0);
	}

	@SuppressWarnings("deprecation")
	private void getData() {
		// listData is built here before init hands it to the adapter, so getData must run first.
		listData = new ArrayList<ImageAndText>();
		try {
			if (MyReceiver.message != null) {
				try {
					JSONObject jsonO = CommonJson
							.getJsonObject(MyReceiver.message);
					String ImageUrl = jsonO.getString(name[0]);
					String Title = jsonO.getString(name[1]);
					String time = jsonO.getString(name[2]);
					String id = jsonO.getString(name[3]);
					String type = jsonO.getString(name[4]);
					// Parsing and then formatting keeps only the yyyy-MM-dd part of the time. If the
					// time does not start in that form, parse throws and the push is not stored.
					insertMessage(new Object[] { null, ImageUrl, Title,
							sdf.format(sdf.parse(time)), id, type });
				} catch (Exception e) {
					// The push that cannot be read is dropped, and the stored messages still load.
					e.printStackTrace();
				}
			}
			SQLiteCursor cursor = DBManager.getMessageInfo();
			// Counts every row read, including ones that get deleted.
			int count = 0;
			while (cursor.moveToNext()) {
				ImageAndText imgTxt = new ImageAndText(cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5));
				// Rows at count 0 to 20 are shown, and later ones are deleted. For example, 25
				// stored rows show 21, and 4 are deleted.
				if (count > 20) {
					deleteMessage(cursor.getInt(0));
				} else {
					listData.add(imgTxt);
				}
				count++;
			}
			cursor.close();
			// Clears the pending push so it is not stored again the next time this screen opens;
			// an exception in the read loop skips this line.
			MyReceiver.message = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts 1 from the list position to get the listData index of the tapped row.
			ImageAndText imgTxt = listData.get(position - 1);
			String text4 = imgTxt.getText4().trim();
			// Types 1 and 3 both open the exam screen, and the position extra tells them apart: 0
			// for type 1 and 2 for type 3.
			if (text4.equals("1") || text4.equals("3")) {
				Intent intent = new Intent(My_Message.this,
						Simulate_Exam_Test.class);
				intent.putExtra("id", imgTxt.getText3());
				intent.putExtra("title", imgTxt.getText1());
				if (text4.equals("1")) {
					intent.putExtra("position", 0);
				} else {
					intent.putExtra("position", 2);
				}
				intent.putExtra("time", imgTxt.getText2());
				startActivity(intent);
			} else if (text4.equals("2")) {
				title = imgTxt.getText1();
				downVideoUrl(imgTxt.getText3());
			} else if (text4.equals("4")) {
				Intent intent = new Intent(My_Message.this,
						News_Hot_Content.class);
				intent.putExtra("CategoryName", imgTxt.getText1());
				intent.putExtra("newsId", imgTxt.getText3());
				startActivity(intent);
			} else if (text4.equals("5")) {
				Intent intent = new Intent(My_Message.this, PrepareOrMsg.class);
				intent.putExtra("title", imgTxt.getText1());
				intent.putExtra("id", imgTxt.getText3());
				intent.putExtra("position", 1);
				startActivity(intent);
			}

		}
	};

	private void downVideoUrl(String id) {
		new Thread(new WebServiceOt(handler, null, "teachOfWeekId",
				"UserWebService.asmx/GetTeachOfWeek", id)).start();
		// A new dialog is made on each video tap, replacing the one in pd.
		pd = CommonJson.ShowDialog(My_Message.this,
				getString(R.string.loadingdata), mPullRefreshListView);
		pd.show();
	}

	private void insertMessage(Object[] obj) {
		// Takes six values in table column order, with the first one null.
		String sql = "insert into MESSAGE values(?,?,?,?,?,?)";
		MyApplication.dataProvider.execute(sql, obj);

	}

	private void deleteMessage() {
		String sql = "delete from MESSAGE where time !='" + beforeDate + "'";
		MyApplication.dataProvider.execute(sql);
	}

	private void deleteMessage(int id) {
		String sql = "delete from MESSAGE where id=" + id;
		MyApplication.dataProvider.execute(sql);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling with MyApplication.backPressed.
		MyApplication.backPressed(My_Message.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonJson.closeProgress(pd);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 10 from PlayVideo reopens it at the returned position, reusing the URL and
		// title saved from the last video tap.
		if (requestCode == 100 && resultCode == 10) {
			Intent intent = new Intent(My_Message.this, PlayVideo.class);
			intent.putExtra("position", data.getIntExtra("position", 0));
			intent.putExtra("videoUrl", json.videoUrl);
			intent.putExtra("title", title);
			startActivityForResult(intent, 100);
		}
		super.onActivityResult(requestCode, resultCode, data);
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
