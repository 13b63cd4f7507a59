/*
 * Settings menu with five fixed entries (update check, feedback, user guide, about, terms) and a
 * log-off button. Log-off deletes the stored user table, clears the in-memory account, logs out of
 * Login.mTencent if it is set, and returns to Login. The update check asks the web service for the
 * latest version, parses the reply into list and passes the URL, version and description to
 * VersionUtil. While the static bol flag is true, tapping the update entry shows a
 * download-in-progress toast instead of checking again.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.adapter.CommonAdapter;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.rallara.util.VersionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Even_More extends MyActivity{
	
	private Button btnLogOff;
	private ListView listView;
	private ProgressDialog pd=null;
	private String [] name={"UpdateUrl","Version","VersionDesc"};
	private CommonJson json=new CommonJson();
	/**
	 * Holds the parsed update fields; entries 0, 1 and 2 are passed to VersionUtil in the order of
	 * name.
	 */
	private ArrayList<String> list=new ArrayList<String>();
	/**
	 * Static, so it outlives this screen; onCreate sets it back to false.
	 */
	public static boolean bol=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.even_more);
		initMyActivityTitle(getString(R.string.evenmore));
		btnLogOff=(Button) findViewById(R.id.btnlogoff);
		btnLogOff.setVisibility(View.VISIBLE);
		btnLogOff.setOnClickListener(click);
		
		init();
		
		bol=false;
		
	}
	
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			deleteUserInfo();
			MyApplication.userAccount=null;
			if(Login.mTencent!=null){
				Login.mTencent.logout(Even_More.this);
			}

			Intent intent=new Intent(Even_More.this,Login.class);
			// CLEAR_TOP removes screens above an existing Login instance, so back does not return
			// to a logged-in screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
	
	private void init(){
		listView=(ListView) findViewById(R.id.listquestion);
		// Entry order fixes the positions the listener handles: 0 update, 1 feedback, 2 guide, 3
		// about, and any other position terms.
		ArrayList<String> list=new ArrayList<String>();
		list.add(getString(R.string.checkupdate));
		list.add(getString(R.string.feedback));
		list.add(getString(R.string.userguide));
		list.add(getString(R.string.aboutus));
		list.add(getString(R.string.term_service));
		CommonAdapter ada=new CommonAdapter(this, list,null);
		listView.setAdapter(ada);
		listView.setOnItemClickListener(listener);
	}
	
	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(pd);
				json.getJsonList(msg.obj.toString(), Even_More.this, 17, name, list);
			
				if(list.size()>0){
					VersionUtil version=new VersionUtil(Even_More.this, list.get(0), list.get(1), list.get(2));
					// When checkVersion returns false the app is current, so the toast is shown
					// and bol is cleared.
					if(!version.checkVersion()){
						showToast(Toast.LENGTH_SHORT, "已经是最新版本了！");
						bol=false;
					}
				}else{
					// An empty parse result is treated as already up to date.
					showToast(Toast.LENGTH_SHORT, "已经是最新版本了！");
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
		};
	};
	
	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg2==0) {
				if (!bol) {
					startUpdate();
				}else {
					showToast(Toast.LENGTH_LONG, "正在下载最新版本,如果下载好了请到通知栏点击安装.");
				}
			}else if(arg2==1){
				// Feedback needs an account; without one the user is sent to registration.
				if(MyApplication.getUserAccount()==null){
					MyApplication.registerUser(Even_More.this);
				}else{
					Intent intent=new Intent(Even_More.this,FeedBack.class);
					startActivity(intent);
				}
			}else if(arg2==2){
				Intent intent=new Intent(Even_More.this,UserGuide.class);
				startActivity(intent);
			}else if(arg2==3){
				Intent intent=new Intent(Even_More.this,About_Us.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(Even_More.this,Term_Service.class);
				startActivity(intent);
			}
		}
	};
	
	private void deleteUserInfo(){
		String sql="delete from UserInfo";
		MyApplication.dataProvider.execute(sql);
	}
	
	@Override
	public void onBackPressed() {
		// Back is handled by MyApplication.backPressed instead of the default finish.
		MyApplication.backPressed(this);
	}
	
	private void startUpdate(){
		new Thread(new WebServiceOt(mHandler,null,null,"SystemInfoWebService.asmx/GetLastVersionInfo",null)).start();
		// The progress dialog is created on each check and hidden by the handler.
		pd=CommonJson.ShowDialog(this, "正在检查更新...");
		pd.show();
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
