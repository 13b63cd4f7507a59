/*
 * Feedback form that sends the trimmed text and the current account to the web service, and clears
 * the field when the server answers code 0. Confirm starts the request off the UI thread and shows
 * a progress dialog; cancel only clears the text. The handler hides the dialog for each message
 * kind it handles and shows the server's message on a reply.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedBack extends MyActivity{
	
	private EditText edContent;
	private Button btnConfirm,btnCancel;
	
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		initMyActivityTitle("意见反馈",true);
		
		edContent=(EditText) findViewById(R.id.etcontent);
		btnConfirm=(Button) findViewById(R.id.btnconfirm);
		btnCancel=(Button) findViewById(R.id.btncancel);

		btnConfirm.setOnClickListener(click);
		btnCancel.setOnClickListener(click);
	} 
	
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			
			switch (id) {
			case R.id.btnconfirm:
				startThread();
				break;
			
			case R.id.btncancel:
				edContent.setText("");
				break;
			
			}
		}
	};
	
	/**
	 * 启动线程
	 */
	private void startThread(){
		String msg=edContent.getText().toString().trim();
		// Blank or whitespace-only input shows a toast only, and no request is made.
		if(msg.length()==0){
			showToast(Toast.LENGTH_SHORT, getString(R.string.notnulldata));
		}else{
			HashMap<String, Object> data=new HashMap<String, Object>();
			data.put("UserAccount", MyApplication.getUserAccount());
			// The content is percent-encoded with Uri.encode before it goes into the request map.
			data.put("Content", Uri.encode(msg, "UTF-8"));
			new Thread(new WebServiceOt(handler,data,"userAccount_content","UserWebService.asmx/AddUserFeedback",null
					)).start();
			pd=CommonJson.ShowDialog(this, getString(R.string.commitdataing));
			pd.show();
		}
	}
	
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(pd);
				ArrayList<Object> code=CommonJson.getJsonMsgAndCode(msg.obj.toString());
				// The server's message is shown for every reply, whether or not it succeeded.
				showToast(Toast.LENGTH_SHORT, code.get(1).toString());
				int code1=Integer.parseInt(code.get(0).toString());
				// Only code 0 clears the field, so the text stays for another try after a rejected
				// send.
				if(code1==0){
					edContent.setText("");
				}
				break;

			case 11:
				CommonJson.HideProgress(pd);
				break;
			case -1:
				CommonJson.HideProgress(pd);
				break;
			}
		};
	};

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
