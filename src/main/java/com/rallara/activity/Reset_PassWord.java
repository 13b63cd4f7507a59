/*
 * Asks the server to reset a forgotten password for an account and e-mail address. onClick
 * requires a non-empty account and lets getNotNullData check the e-mail, then starts the request
 * thread and shows a progress dialog. The handler hides the dialog for every reply code and, on
 * code 10, shows the server's message.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.R;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Reset_PassWord extends MyActivity implements View.OnClickListener {
	private EditText editUser, edEmail;
	private ProgressDialog pd;
	private CommonJson json=new CommonJson(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		initMyActivityTitle(getString(R.string.resetpwd), true);
		Button btnModify = (Button) this.findViewById(R.id.btnmodify);
		btnModify.setOnClickListener(this);
		editUser = (EditText) this.findViewById(R.id.eduseraccount);
		edEmail = (EditText) this.findViewById(R.id.eduseremail);
	}
 
	@Override
	public void onClick(View v) {
		String userAccount = editUser.getText().toString().trim();
		if (userAccount.length() == 0) {
			showToast(Toast.LENGTH_SHORT,getString(R.string.notuseraccount));
		} else {
			String email = edEmail.getText().toString().trim();
			// null goes in the phone slot because this form has no phone field.
			if(json.getNotNullData(null, email)){
				startThread(userAccount, email);
			}
		}
	}

	private void startThread(String userAccount, String email) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("UserAccount", userAccount);
		hashMap.put("Email", email);
		Thread thread = new Thread(new WebServiceOt(handler, hashMap,
				"userAccount_email", "UserWebService.asmx/ForgetUserPassword",null));
		thread.start();
		pd=CommonJson.ShowDialog(this, "正在提交数据...");
		pd.show();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(pd);
				ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg.obj
						.toString());
				// The message is shown whatever result code the reply carries, and the screen
				// stays open either way.
				showToast(Toast.LENGTH_LONG, list.get(1).toString());
				break;
			// Failures and code 11 only hide the dialog, so the user can submit again.
			case -1:
				CommonJson.HideProgress(pd);
				break;
			case 11:
				CommonJson.HideProgress(pd);
				break;
			}
		}
	};
}
