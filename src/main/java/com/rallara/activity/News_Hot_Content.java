/*
 * Shows one news item chosen by the newsId extra. startThread asks GetNewsInfo on a new thread and
 * shows a dialog. A reply with code 10 is parsed into listInfo, which fills the title, content and
 * time and starts loading the header image. bitMap starts as the placeholder and is replaced when
 * the header image loads. A tap on the image sends the current bitmap as PNG bytes to
 * MatrixImageDisplay.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.AsyncImageLoader;
import com.rallara.async.AsyncImageLoader.ImageCallback;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.rallara.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 新闻展示详细界面
 *
 */
public class News_Hot_Content extends MyActivity{
	
	private TextView txtTitle,txtContent,txtTime;
	private ImageView imgNews;
	private String newsId;
	private ArrayList<String> listInfo;
	private ProgressDialog pd;
	/**
	 * displayContent reads listInfo by position: 0 is the content, 1 the header URL, 2 the title,
	 * and the last entry the time. The parsed order must match these positions.
	 */
	private String[] name = {"Id","ContentInfo","HeaderPic","Title","StrCreateTime","Id_Category","CreateUser","CreateTime"};
	private String title;
	private AsyncImageLoader asyncImageLoader;
	private Bitmap bitMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_hot_content);
		title = getIntent().getStringExtra("CategoryName");
		initMyActivityTitle(title, true);
		txtTitle = (TextView) findViewById(R.id.txttitle);
		txtContent = (TextView) findViewById(R.id.txtnewscontent);
		imgNews = (ImageView) findViewById(R.id.imgnews);
		txtTime = (TextView) findViewById(R.id.txttime);
		imgNews.setBackgroundResource(R.drawable.xinwen);
		imgNews.setOnClickListener(click);
		// Decoding the placeholder first means a tap before the header loads still has a bitmap to
		// send.
		bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.xinwen);
		newsId = getIntent().getStringExtra("newsId");
		asyncImageLoader = new AsyncImageLoader();
		// listInfo must exist before the request starts; the handler uses null to mean the screen
		// has been destroyed.
		listInfo = new ArrayList<String>();
		startThread();
	}
	
	/**
	 * 显示新闻头图
	 */
	private void displayHeader(String headerUrl) {
		asyncImageLoader.loadDrawable(this, headerUrl, new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					imgNews.setBackgroundDrawable(imageDrawable);
					// The saved bitmap is kept in step with the image shown, so a tap sends the
					// header instead of the placeholder.
					bitMap = StringUtil.drawableToBitmap(imageDrawable);
				}
			}
		});
	}
	
	private void startThread() {
		new Thread(new WebServiceOt(handler, null, "newsId", "NewsWebService.asmx/GetNewsInfo", newsId)).start();
		pd = CommonJson.ShowDialog(this, getString(R.string.dataing));
		pd.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonJson.closeProgress(pd);
		listInfo = null;
	}
	
	/**
	 * 显示新闻详情
	 * @param msg
	 */
	private void displayContent(String msg){
		// Fills listInfo from the reply using the name key list.
		MyApplication.initJson().getJsonList(msg, this, 2, name, listInfo);
		txtContent.setText(listInfo.get(0));
		displayHeader(listInfo.get(1));
		txtTitle.setText(listInfo.get(2));
		// The time is read from the last entry instead of a fixed index.
		txtTime.setText(listInfo.get(listInfo.size()-1));
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					CommonJson.HideProgress(pd);
					// A reply after onDestroy finds listInfo cleared and is dropped.
					if (listInfo != null) {
						displayContent(msg.obj.toString());
					}
					break;
				case 11:
					CommonJson.HideProgress(pd);
					break;
				case -1:
					CommonJson.HideProgress(pd);
					showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
					break;
			}
		}
	};
	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(News_Hot_Content.this, MatrixImageDisplay.class);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect. The bytes travel as the
			// data extra.
			bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			intent.putExtra("data", baos.toByteArray());
			startActivity(intent);
		}
	};
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Forwarding resume and pause to MobclickAgent lets the analytics library time each visit
	    // to this screen.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
