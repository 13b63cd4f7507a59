/*
 * A splash screen that records the screen size, shows a background image, and after a two-second
 * background wait routes to the intro screen, to login or to the home tabs. The worker thread only
 * sleeps and posts message 0. The handler does the routing on the main thread and then finishes
 * this activity.
 */
package com.rallara;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.rallara.activity.Login;
import com.rallara.db.SharedPreferencePorvider;
import com.umeng.analytics.MobclickAgent;

public class InitActivity extends IntrusionActivity {

	private ImageView cImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_init);
		//获取屏幕宽高
		SharedPreferencePorvider.getWindowMetrics(this);
		cImageView=(ImageView) findViewById(R.id.cimageview);
		cImageView.setBackgroundResource(R.drawable.init_bg);
		thread.start();
		MobileProbe.startStatistic(this, "CNZZ_APP_KEY", "cnzz");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not passed to the superclass while the splash is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private Handler handler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				boolean bol = SharedPreferencePorvider.getInitBool(InitActivity.this);
				Intent intent;
				// The first launch goes to InitFragment and sets the init flag, so later launches
				// skip it and choose their target by the stored account.
				if (!bol) {
					intent=new Intent(InitActivity.this, InitFragment.class);
					SharedPreferencePorvider.isInit(InitActivity.this,true);
				}else {
					String str = MyApplication.getUserAccount();
					if (str==null) {
						intent=new Intent(InitActivity.this, Login.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}else {
						intent=new Intent(InitActivity.this, HomePage.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				}
				// finish() below removes the splash, whichever target was chosen.
				startActivity(intent);
				finish();
			}
		};
	};
	/**
	 * Created with the activity and started once in onCreate; a Thread object cannot be started
	 * twice.
	 */
	private Thread thread= new Thread() {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message=handler.obtainMessage(0);
			message.obj = "ok";
			handler.sendMessage(message);
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
}
