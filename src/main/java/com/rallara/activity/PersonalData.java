/*
 * Shows the stored user profile from the local database and sends edits to UpdateUserInfo on a
 * background thread. onCreate binds the views and getData fills them from DBManager.getUserInfo. A
 * button click checks the email and phone, builds a request map plus an ordered value list, and
 * starts the request. On a success reply the handler writes that same list into the local UserInfo
 * table, so a click must come before the reply is handled.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.db.DBManager;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.rallara.view.DateEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalData extends MyActivity {

	private TextView txtUserAccount;
	private EditText edUserName, edEmail, edTelephone;
	private DateEditText edDate;
	private Button btnModify;
	/** 性别 */
	private RadioButton rbMan, rbWoman;
	private ProgressDialog pd;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data);
		initMyActivityTitle(getString(R.string.personaldata), true);
		txtUserAccount = (TextView) findViewById(R.id.txtuseraccount);
		edUserName = (EditText) findViewById(R.id.edusername);
		edEmail = (EditText) findViewById(R.id.edemail);
		edDate = (DateEditText) findViewById(R.id.eddate);
		edTelephone = (EditText) findViewById(R.id.edtelephone);
		btnModify = (Button) findViewById(R.id.btnmodify);
		rbMan = (RadioButton) findViewById(R.id.rbman);
		rbWoman = (RadioButton) findViewById(R.id.rbwoman);
		btnModify = (Button) findViewById(R.id.btnmodify);
		btnModify.setOnClickListener(click);
		getData();
	}

	private void getData() {
		SQLiteCursor cursor = DBManager.getUserInfo();
		String type;
		// Each row overwrites the views, so with several rows the last one is shown; with no rows
		// the fields stay empty and weiboQQ stays null.
		while (cursor.moveToNext()) {
			// Column 11 picks the account label: "2" and "1" show fixed user-type labels, and any
			// other value shows column 1 itself.
			type = cursor.getString(11).trim();
			// Kept for every row regardless of label, because the update request sends it as
			// UserAccount.
			weiboQQ = cursor.getString(1);
			if (type.equals("2"))
				txtUserAccount.setText("新浪微博用户");
			else if (type.equals("1"))
				txtUserAccount.setText("腾讯QQ用户");
			else
				txtUserAccount.setText(weiboQQ);
			edUserName.setText(
					cursor.getString(3) == null ? "" : cursor.getString(3));
			// Only 1 checks the man button; any other value checks the woman button, matching the
			// 1/2 coding used when saving.
			if (cursor.getInt(4) == 1)
				rbMan.setChecked(true);
			else
				rbWoman.setChecked(true);
			// Keeps only the text before the first space; a value without a space is shown whole.
			edDate.setText(cursor.getString(5) == null ? "" : cursor
					.getString(5).split(" ")[0]);
			edEmail.setText(
					cursor.getString(6) == null ? "" : cursor.getString(6));
			edTelephone.setText(cursor.getString(7) == null ? "" : cursor
					.getString(7));
		}
		cursor.close();
	}

	View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View v) {
			// 获取邮箱、手机
			String email = edEmail.getText().toString().trim();
			String telePhone = edTelephone.getText().toString().trim();
			// When getNotNullData rejects the inputs, nothing is sent and no dialog is shown.
			if (json.getNotNullData(telePhone, email)) {
				// Rebuilt on each click; its order must match the five placeholders in
				// updateUserInfo: name, sex, birthday, email, telephone.
				list = new ArrayList<String>();
				HashMap<String, Object> pros = new HashMap<String, Object>();
				pros.put("UserAccount", weiboQQ);
				pros.put("UserName", edUserName.getText().toString());
				// 1 when the man button is checked, otherwise 2.
				int sex = 2;
				if(rbMan.isChecked())
					sex = 1;
				pros.put("Sex", sex);
				pros.put("StrBirthday", edDate.getText().toString());
				pros.put("Email", email);
				pros.put("Telephone", telePhone);
				list.add(edUserName.getText().toString());
				list.add(sex+"");
				list.add(edDate.getText().toString());
				list.add(email);
				list.add(telePhone);
				// The profile map is sent under the key "userInfo"; no separate id value is
				// passed.
				new Thread(new WebServiceOt(handler, pros,
						"userInfo", "UserWebService.asmx/UpdateUserInfo", null))
						.start();
				pd = CommonJson.ShowDialog(PersonalData.this,
						getString(R.string.modifypersonal));
				pd.show();
			} 
		}
	};
	CommonJson json = new CommonJson(PersonalData.this);
	private String weiboQQ;
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A code of 0 at position 0 of the parsed reply means success, so the local copy is
			// updated; any other code only shows the server's message from position 1.
			case 10:
				CommonJson.HideProgress(pd);
				ArrayList<Object> list = CommonJson.getJsonMsgAndCode(msg
						.obj.toString());
				if((Integer)list.get(0)==0){
					showToast(Toast.LENGTH_SHORT, list.get(1).toString());
					updateUserInfo();
				}else
					showToast(Toast.LENGTH_SHORT, list.get(1).toString());
				break;
			// Shows the modifytimeout string after dismissing the dialog.
			case 11:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.modifytimeout));
				break;
			case -1:
				CommonJson.HideProgress(pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			}
		}
	};
	private ArrayList<String> list;
	private void updateUserInfo() {
		// The statement has no WHERE clause, so it applies to all rows of UserInfo.
		String sql = "update UserInfo set UserName=?,Sex=?,StrBirthday=?,Email=?,"
				+ "Telephone=?";
		// Copies the five strings in order into the bind arguments, so sex is stored as text such
		// as "1".
		Object[] obj = new Object[list.size()];
		int len = obj.length;
		for(int i=0;i<len;i++){
			obj[i] = list.get(i);
		}
		MyApplication.dataProvider.execute(sql,obj);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the screen closes while the request is still running.
		CommonJson.closeProgress(pd);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng session calls are paired here and in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
