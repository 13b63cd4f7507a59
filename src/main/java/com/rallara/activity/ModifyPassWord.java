/*
 * Lets the signed-in user change their password. The account shown comes from MyApplication. Once
 * the new and confirm fields match, modifyPwd sends the old password, the account and the new
 * password on a background thread. Handler then hides the progress dialog and shows the server's
 * message, a no-network notice or a timeout notice.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ModifyPassWord extends MyActivity {
	private TextView txtUserAccount;
	private EditText edOldPwd,edNewPwd,edConfirmPwd;
	private Button btnModify;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		
		initMyActivityTitle(getString(R.string.modifypassword), true);
		
		txtUserAccount=(TextView) findViewById(R.id.txtuseraccount);
		edOldPwd=(EditText) findViewById(R.id.edold);
		edNewPwd=(EditText) findViewById(R.id.ednew);
		edConfirmPwd=(EditText) findViewById(R.id.edconfirm);
		btnModify=(Button) findViewById(R.id.btnmodify);
		btnModify.setOnClickListener(click);
		
		// The account is read back from this TextView when the request is built, so the account
		// shown is the one sent.
		txtUserAccount.setText(MyApplication.getUserAccount());
	}
	
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// This match is the only check before sending; two empty fields count as matching.
			if(!edNewPwd.getText().toString().equals(edConfirmPwd.getText().toString())){
				showToast(Toast.LENGTH_SHORT,getString(R.string.notpwd));
			}else{
				modifyPwd();
			}
		}
	};
	
	private void modifyPwd(){
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("OldPassword",edOldPwd.getText().toString());
		params.put("UserAccount", txtUserAccount.getText().toString());
		params.put("Password", edNewPwd.getText().toString());
		// Runs the request off the main thread; the reply comes back to handler with code -1, 10
		// or 11.
		new Thread(new WebServiceOt(handler, params, "userInfo",
				"UserWebService.asmx/UpdateUserPassword", null)).start();
		pd = CommonJson.ShowDialog(ModifyPassWord.this,
				getString(R.string.modifying));
		pd.show();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT,getString(R.string.notnetwork));
				break;
			case 10:
				CommonJson.HideProgress(pd);
				ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg.obj.toString());
				// Both branches show the message at index 1 as a long toast, so success and
				// refusal differ only in that text.
				if((Integer) list.get(0)==0){
					showToast(Toast.LENGTH_LONG,list.get(1).toString());
				}else{
					showToast(Toast.LENGTH_LONG,list.get(1).toString());
				}
				break;
			case 11:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT,getString(R.string.modifytimeout));
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing if the screen closes before the reply arrives.
		CommonJson.closeProgress(pd);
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
