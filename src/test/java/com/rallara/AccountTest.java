package com.rallara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import com.rallara.activity.Login;
import com.rallara.activity.Register_User;
import com.rallara.db.DBManager;

import org.junit.Test;

/** Account jobs against the replacement server. */
public class AccountTest extends ServerHost {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The stored account row: {UserAccount, UserType}, or null. */
	static String[] storedUser() {
		Cursor c = DBManager.getUserInfo();
		try {
			return c.moveToLast() ? new String[] { c.getString(1), c.getString(c.getColumnCount() - 1) } : null;
		} finally {
			c.close();
		}
	}

	static void login(Login login, String account, String password) {
		type(login, R.id.edusername, account);
		type(login, R.id.edpassword, password);
		login.findViewById(R.id.btnlogin).performClick();
	}

	@Test
	public void registeredAccountLogsIn() throws Exception {
		final Register_User register = start(Register_User.class, null);
		type(register, R.id.eduser, "alice");
		type(register, R.id.edpwd, "secret1");
		type(register, R.id.edtelephone, "13800138000");
		type(register, R.id.edemail, "alice@example.com");
		register.findViewById(R.id.btnmodify).performClick();
		until(() -> register.isFinishing());
		MyApplication.dataProvider.execute("delete from UserInfo");
		MyApplication.userAccount = null;

		Login login = start(Login.class, null);
		login(login, "alice", "secret1");
		assertEquals(HomePage.class.getName(), next(login).getComponent().getClassName());
		String[] user = storedUser();
		assertEquals("alice", user[0]);
		assertEquals("0", user[1]);
		assertTrue(login.isFinishing());
	}
}
