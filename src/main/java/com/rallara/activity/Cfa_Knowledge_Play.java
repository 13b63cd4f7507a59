/*
 * Shows one lesson's details and opens PlayVideo for it, in one of two modes chosen by the "free"
 * extra. When free is 0, the intent carries ids, a background WebServiceOt request fetches the
 * detail, and the handler fills the views from listDetails. Any other value means the intent
 * already carries the text, image URL and video URL, so the views are filled at once and nothing
 * is fetched. The play button checks the video URL and starts PlayVideo with request code 100.
 * onActivityResult either reopens the player at a returned position or passes code 8 back to the
 * caller.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.AsyncImageLoader;
import com.rallara.db.SharedPreferencePorvider;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Cfa_Knowledge_Play extends MyActivity {

	private Button btnPlay;
	private ImageView imgV;
	private TextView txtDuration;
	private TextView txtTeacher;
	private TextView txtInfo;
	
	private String detailId;
	private String subjectId;
	private String title;
	private String videoPath;
	
	private ProgressDialog pd;
	
	private HashMap<String, Object> hashMap;

	/**
	 * Filled by getJsonList; the reads below assume entries follow the order of name: 0 Id, 1
	 * Duration, 2 Lecturer, 3 ImageUrl, 4 DetailInfo, 6 VideoUrl, 7 EnableViewVideo. It stays null
	 * in free mode and is set to null in onDestroy.
	 */
	private ArrayList<String> listDetails;
	private String[] name = { "Id", "Duration",
			"Lecturer", "ImageUrl",
			"DetailInfo", "Title"
			, "VideoUrl", "EnableViewVideo", "Id_Video", "CreateTime"};
	private AsyncImageLoader asyncImageLoader;
	private int free;
	private String freeTime;
	private String freeTeacher;
	private String freeDes;
	private String freeImgUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_play);
		// A missing extra defaults to 0, which selects the fetched mode.
		free =getIntent().getIntExtra("free", 0);
		if(free==0){
		title = getIntent().getStringExtra("detailTitle");
		detailId = getIntent().getStringExtra("detailId");
		subjectId = getIntent().getStringExtra("subjectId");
		timePoint=getIntent().getStringExtra("timePoint");
		}else{
			freeTime=getIntent().getStringExtra("time");
			freeTeacher=getIntent().getStringExtra("teacher");
			videoPath=getIntent().getStringExtra("videoUrl");
			title = getIntent().getStringExtra("title");
			freeDes = getIntent().getStringExtra("description"); 
			freeImgUrl=getIntent().getStringExtra("imgUrl");
		}
		imgV = (ImageView) findViewById(R.id.imgv);
		// Placeholder that stays until displayHeader's callback delivers a non-null drawable.
		imgV.setBackgroundResource(R.drawable.chanpin);
		txtDuration = (TextView) findViewById(R.id.txtduration);
		txtTeacher = (TextView) findViewById(R.id.txtteacher);
		txtInfo = (TextView) findViewById(R.id.txtinfo);
		btnPlay = (Button) findViewById(R.id.imgpaly);
		btnPlay.setOnClickListener(click);
		initMyActivityTitle(title,true);
		asyncImageLoader = new AsyncImageLoader();
		if(free==0){
		listDetails = new ArrayList<String>();
		startThread();
		}else{
			// Null extras give empty text rather than a label followed by "null".
			txtDuration.setText(freeTime==null?"":"时长："+freeTime);
			txtTeacher.setText(freeTeacher==null?"":"讲师："+freeTeacher);
			txtInfo.setText(freeDes==null?"":freeDes);
			displayHeader(freeImgUrl==null?"":freeImgUrl);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		SharedPreferencePorvider.PlayState(this, 0);
	}
	/**
	 * 显示图片
	 */
	private void displayHeader(String headerUrl) {
		asyncImageLoader.loadDrawable(this, headerUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							imgV.setBackgroundDrawable(imageDrawable);
						}
					}
				});
	}

	/**
	 * 请求网络
	 */
	private void startThread() {
		hashMap=new HashMap<String, Object>();
		hashMap.put("DetailId", detailId);
		hashMap.put("SubjectId", subjectId);
		// An empty account is sent when no user is logged in, so the UserAccount key is always
		// present.
		String str="";
		if (MyApplication.getUserAccount() != null)
			str = MyApplication.getUserAccount();
		hashMap.put("UserAccount", str);
		new Thread(new WebServiceOt(handler, hashMap,
				"detailId_subjectId_userAccount", "ProductWebService.asmx/GetDetailById",
				null)).start();
		// The dialog is shown after the thread starts; the handler hides it on codes 10, 11 and
		// -1.
		pd=CommonJson
				.ShowDialog(Cfa_Knowledge_Play.this, getString(R.string.detailing));
		pd.show();
	}

	private String timePoint;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage can update views with the worker's reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case 10:
				CommonJson.HideProgress(pd);
				// Only code 10 carries a payload; msg.obj is expected to be non-null here.
				getDetailsInfo(msg.obj.toString());
				break;
			case -1:
			case 11:
				CommonJson.HideProgress(pd);
				break;
			}
		}
	};

	/**
	 * 获取数据
	 * @param jsonStr
	 */
	private void getDetailsInfo(String jsonStr) {
		// A reply that arrives after onDestroy finds listDetails null and is ignored.
		if(listDetails!=null){
		MyApplication.initJson().getJsonList(jsonStr, this, 7, name, listDetails);
		// An empty parse disables play, so a failed detail cannot reach the index reads in
		// onClick.
		if (listDetails.size() == 0) {
			btnPlay.setEnabled(false);
		} else {
			displayHeader(listDetails.get(3));
			txtDuration.setText("时长：" + listDetails.get(1));
			txtTeacher.setText("讲师：" + listDetails.get(2));
			txtInfo.setText(listDetails.get(4));
			btnPlay.setEnabled(true);
		}
		}
	}

	// 监听器
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgpaly:
				if(free==0){
				// Five entries or fewer means index 6 (VideoUrl) does not exist.
				if (listDetails.size() <=5) {
						showToast(Toast.LENGTH_SHORT, getString(R.string.invalidaddress));
					break;
				}
					videoPath = listDetails.get(6).trim();
					// Rejects the literal text "null" and anything shorter than 5 characters; for
					// example "" or "abc" shows the invalid-address toast.
					if (videoPath.equals("null")
							|| videoPath.length() < 5) {
						showToast(Toast.LENGTH_SHORT,
								getString(R.string.invalidaddress));
						break;
					}
				}else
				if (videoPath.equals("null")
						|| videoPath.length() < 5) {
					showToast(Toast.LENGTH_SHORT,
							getString(R.string.invalidaddress));
					break;
				}
				// timePoint is only set in the fetched mode, so listDetails is filled here; an
				// EnableViewVideo value of "false" blocks playback.
				if(timePoint!=null){
					if(listDetails.get(7).trim().equals("false")){
					showToast(0, "该视频不能播放！");
					break;
					}
				}
				Intent intent = new Intent(Cfa_Knowledge_Play.this,
						PlayVideo.class);
				intent.putExtra("videoUrl", videoPath);
				if(free==0){
					intent.putExtra("EnableViewVideo", listDetails.get(7));
					 intent.putExtra("detailId", listDetails.get(0));
					 intent.putExtra("SubjectId", subjectId); 
					if(timePoint!=null)
					 intent.putExtra("timePoint", timePoint);
				}else{
				  intent.putExtra("videoUrl", videoPath);
				  intent.putExtra("EnableViewVideo", "false");
				  intent.putExtra("three", 1);
				}
				intent.putExtra("title", title);
				startActivityForResult(intent, 100);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonJson.closeProgress(pd);
		listDetails=null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==100){
			// Code 8 is passed to the caller before finishing; Cfa_One_Class reacts to 8 on
			// request 100 by reopening the content page.
			if(resultCode==8){
				setResult(8);
				this.finish();	
				}
			// Code 10 restarts PlayVideo at the returned position; detailId, SubjectId and
			// timePoint are not sent again on this path.
			if(resultCode==10){
				 Intent intent = new Intent(Cfa_Knowledge_Play.this, PlayVideo.class);
				 intent.putExtra("position", data.getIntExtra("position", 0));
				 if(free==0){
				  intent.putExtra("EnableViewVideo", listDetails.get(7));
				 }else{
				  intent.putExtra("EnableViewVideo", "false");
				  intent.putExtra("three", 1);
				}
				 intent.putExtra("title", title);
				 intent.putExtra("videoUrl", videoPath);
				 startActivityForResult(intent, 100);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//友盟
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
