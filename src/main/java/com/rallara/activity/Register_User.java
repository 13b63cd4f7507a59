/*
 * Collects a new account's name, password, phone and e-mail, checks them and posts them to the
 * registration web service on a background thread. The handler receives the reply on the main
 * thread. On code 0 it replaces the locally stored account with the one just registered and closes
 * the screen; otherwise it shows the server's message. When the activity was started with the
 * login extra set to 1, it also returns result code 20 on success. The check box switches the
 * password between hidden and shown.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.rallara.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Register_User extends MyActivity {
	private EditText edName, edPwd, edTelephone, edEmail;
	/**
	 * Trimmed field values captured at each submit; insertUserInfo stores these when the reply
	 * arrives, so it saves whatever the latest submit captured.
	 */
	private String name, pwd, telephone, email;
	private CheckBox cbDisplay;
	private Button btnModify;
	private ProgressDialog pd;
	private CommonJson json = new CommonJson(this);
	/**
	 * Read from the intent extra login, defaulting to 0; only the value 1 makes a successful
	 * registration set result code 20.
	 */
	private int login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user);
		initMyActivityTitle(getString(R.string.register), true);
		login = getIntent().getIntExtra("login", 0);
		cbDisplay = (CheckBox) findViewById(R.id.cbdisplay);
		cbDisplay.setOnClickListener(click);
		edPwd = (EditText) this.findViewById(R.id.edpwd);
		edEmail = (EditText) this.findViewById(R.id.edemail);
		edName = (EditText) this.findViewById(R.id.eduser);
		edTelephone = (EditText) this.findViewById(R.id.edtelephone);
		btnModify = (Button) this.findViewById(R.id.btnmodify);
		btnModify.setOnClickListener(click);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(pd);
				ArrayList<Object> mlist = CommonJson.getJsonMsgAndCode(msg.obj
						.toString());
				// The code is trimmed before parsing; 0 means the account was created.
				if (Integer.parseInt(mlist.get(0).toString().trim()) == 0) {
					showToast(Toast.LENGTH_SHORT, mlist.get(1).toString());
					// Every UserInfo row is deleted before the insert, so afterwards the table
					// holds only the newly registered account.
					deleteUserInfo();
					insertUserInfo();
					if (login == 1){
						setResult(20);
					}
					finish();
				} else {
					showToast(Toast.LENGTH_LONG, mlist.get(1).toString());
				}
				break;
			// Code 11 only hides the dialog and leaves the form open for another try.
			case 11:
				CommonJson.HideProgress(pd);
				break;
			}
		}
	};

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnmodify:
				name = edName.getText().toString().trim();
				pwd = edPwd.getText().toString().trim();
				telephone = edTelephone.getText().toString().trim();
				email = edEmail.getText().toString().trim();
				isSubmit();
				break;
			case R.id.cbdisplay:
				// Switches the input type between visible and hidden password, then puts the
				// cursor after the last character so typing continues at the end.
				if (cbDisplay.isChecked()) {
					edPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Selection.setSelection(edPwd.getText(),
							edPwd.getText().toString().length());
				} else {
					edPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Selection.setSelection(edPwd.getText(),
							edPwd.getText().toString().length());
				}
				break;
			}
		}
	};

	private void startThread(String name, String pwd, String telephone,
			String email) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("UserAccount", name);
		hashMap.put("Password", pwd);
		hashMap.put("Telephone", telephone);
		hashMap.put("Email", email);
		// Source is always sent as Android.
		hashMap.put("Source", "Android");
		Thread thread = new Thread(new WebServiceOt(handler, hashMap, "userInfo",
				"UserWebService.asmx/AddUserInfo",null));
		thread.start();
		pd=CommonJson.ShowDialog(this, getString(R.string.loadingregister));
		pd.show();
	}

	private void deleteUserInfo() {
		String sql = "delete from UserInfo";
		MyApplication.dataProvider.execute(sql);
	}

	private void insertUserInfo() {
		String sql = "insert into UserInfo(UserAccount,Password,Email,Telephone) values(?,?,?,?)";
		Object obj[] = { name, pwd, email, telephone };
		MyApplication.dataProvider.execute(sql, obj);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Releases the progress dialog when the screen goes away, for example while a request is
		// still pending.
		CommonJson.closeProgress(pd);
	}
	/**
	 * The checks run in order and stop at the first failure: an empty name, a name rejected by
	 * hasNoChineseChar, then an empty password. Phone and e-mail are left to getNotNullData, and
	 * the request is sent only when it returns true.
	 */
	private void isSubmit() {
		if (name.length() == 0) {
			showToast(Toast.LENGTH_SHORT, getString(R.string.namenotnull));
		} else if (!StringUtil.hasNoChineseChar(name)){
			showToast(Toast.LENGTH_LONG, "账号" + getString(R.string.chinesechar));
		}else if (pwd.length() == 0) {
			showToast(Toast.LENGTH_SHORT, getString(R.string.pwdnotnull));
		} else if(json.getNotNullData(telephone, email)){
			startThread(name, pwd, telephone, email);
		}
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
