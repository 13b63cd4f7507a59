/*
 * Robolectric tests that drive the account screens (login, QQ and Weibo sign-in, registration,
 * password reset and change, personal data, avatar upload, log-off and leaving with Back) through
 * their views, checking toasts, started activities and the locally stored UserInfo row. The
 * ServerHost helpers start, next, until, toast and call are used throughout. answer repoints
 * WebServiceHelper.BASE_URL at a local HttpServer with one fixed reply, and the test that uses it
 * stops that server before its final checks. Static app state and the QQ and Weibo identities are
 * reset around each test so no test leaks into the next.
 */
package com.rallara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.android.appDemo4.PartnerConfig;
import com.rallara.activity.Cfa_One_Course;
import com.rallara.activity.CropImage;
import com.rallara.activity.Even_More;
import com.rallara.activity.GeRenZhongXinActivity;
import com.rallara.activity.Login;
import com.rallara.activity.ModifyPassWord;
import com.rallara.activity.PersonalData;
import com.rallara.activity.Register_User;
import com.rallara.activity.Reset_PassWord;
import com.rallara.activity.ShouYeActivity;
import com.rallara.db.DBManager;
import com.rallara.service.NetWorkService;
import com.rallara.thread.WebServiceHelper;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs against the replacement server. */
public class AccountTest extends ServerHost {

	@Before
	public void resetAccountStatics() {
		// Statics the screens read or write are set back before every test, so one test's
		// leftovers never reach the next.
		ShouYeActivity.metrics = new int[] { 480, 800, 0, 0 };
		Login.mTencent = null;
		CropImage.imageUrl = null;
	}

	@After
	public void signOutStandIns() {
		// Clears the identities the QQ and Weibo tests set.
		Tencent.setIdentity(null);
		WeiboAuth.setIdentity(null, null);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The stored account row: {UserAccount, UserType}, or null. */
	static String[] storedUser() {
		// Only the last row is read: column 1 is taken as the account and the last column as its
		// UserType, so this relies on UserType staying the final column. The cursor is closed in
		// finally even when the table is empty, which returns null.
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

	/** Login opened HomePage and stored this account with this UserType. */
	static void opensHomeAs(Login login, String account, String userType) throws Exception {
		// The next started intent must be HomePage, and the stored row must then hold the account
		// and type the login wrote.
		assertEquals(HomePage.class.getName(), next(login).getComponent().getClassName());
		String[] user = storedUser();
		assertEquals(account, user[0]);
		assertEquals(userType, user[1]);
	}

	static void clickRow(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// getView with no recycled view builds the row, which performItemClick hands to the list's
		// listener with the position also used as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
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
		// Registration stores its own row; deleting it and clearing the cached account makes the
		// later check see only a row written by the login.
		MyApplication.dataProvider.execute("delete from UserInfo");
		MyApplication.userAccount = null;

		Login login = start(Login.class, null);
		login(login, "alice", "secret1");
		// A password login must store UserType 0; the QQ and Weibo tests expect 1 and 2.
		opensHomeAs(login, "alice", "0");
		assertTrue(login.isFinishing());
	}

	/** J4: empty fields are refused before any request; a wrong password shows the server's message. */
	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		Login login = start(Login.class, null);
		login(login, "", "123456");
		assertEquals(login.getString(R.string.inputuser), toast());
		login(login, "demo", "");
		assertEquals(login.getString(R.string.inputpwd), toast());
		// Both empty-field checks toast at once and no dialog has been shown, which is how the
		// test tells that no request was made.
		assertNull(ShadowDialog.getLatestDialog());
		login(login, "demo", "wrong");
		// The wrong-password message comes back from the server, so it is waited for; afterwards
		// nothing is stored and Login stays open.
		until(() -> "用户名或密码错误".equals(toast()));
		assertNull(storedUser());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	/** J5: QQ waits for the server config that NetWorkService loads, then signs in as UserType 1. */
	@Test
	public void qqLogsInOnceConfigIsLoaded() throws Exception {
		Login login = start(Login.class, null);
		// The service Login asked to start is captured so it can be created by hand after the held
		// server is in place.
		Intent service = shadowOf(login).getNextStartedService();
		// the server's config reply is held back until after the first tap
		CountDownLatch go = new CountDownLatch(1);
		// With a count of 1 the handler blocks until countDown, so the first QQ tap finds the
		// config not yet loaded and only toasts.
		HttpServer s = answer(call("OrderWebService.asmx/GetAlipayConfig", "{}"), go);
		Robolectric.buildService(NetWorkService.class, service).create().startCommand(0, 1);
		Tencent.setIdentity("qq-open-1");
		login.findViewById(R.id.btnqq).performClick();
		assertEquals("正在加载所需要的数据！", toast());
		// Releasing the latch lets the reply through; the test treats Login.APP_ID becoming
		// non-null as the config having arrived.
		go.countDown();
		until(() -> Login.APP_ID != null);
		// The held server is stopped and BASE_URL set back to base so the second tap's login
		// reaches the usual server.
		s.stop(0);
		WebServiceHelper.BASE_URL = base;
		login.findViewById(R.id.btnqq).performClick();
		opensHomeAs(login, "qq-open-1", "1");
	}

	/** J6: Weibo sign-in stores the user's uid as a UserType 2 account and opens HomePage, again with a new token. */
	@Test
	public void weiboLogsIn() throws Exception {
		Login login = start(Login.class, null);
		// Two sign-ins with different tokens but one uid must both open HomePage as the same
		// UserType 2 account.
		for (String token : new String[] { "wb-token-1", "wb-token-2" }) {
			WeiboAuth.setIdentity(token, "wb-uid-1");
			login.findViewById(R.id.btnsina).performClick();
			opensHomeAs(login, "wb-uid-1", "2");
		}
	}

	/** Points the app at a stand-in server that answers every call with reply once go is open. */
	static HttpServer answer(final String reply, final CountDownLatch go) throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build BASE_URL.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			try {
				// Every request waits on go; a latch made with count 0 answers at once. An
				// interrupt is swallowed and the reply is still sent.
				go.await();
			} catch (InterruptedException e) {
			}
			byte[] b = reply.getBytes("UTF-8");
			// The length header is the UTF-8 byte count, not the string length, since replies can
			// hold Chinese text.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		WebServiceHelper.BASE_URL = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
		return s;
	}

	/** J4: a success reply without the account's data is a failed login, not an empty one. */
	@Test
	public void incompleteLoginReplyStaysOnLogin() throws Exception {
		// Code 0 with an Info row that holds only UserAccount is a success reply lacking the
		// account's data; it is sent as a JSON string inside a d field.
		String info = "{\"Code\":0,\"Msg\":\"\",\"Info\":[{\"UserAccount\":\"alice\"}]}";
		HttpServer s = answer(new JSONObject().put("d", info).toString(), new CountDownLatch(0));
		Login login = start(Login.class, null);
		login(login, "alice", "secret1");
		// The progress dialog closing marks that the reply was handled; only then is the server
		// stopped.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		s.stop(0);
		assertEquals("登录失败", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	/** J7: a visitor reaches HomePage; the personal-centre tab prompts to log in and falls back to tab 0. */
	@Test
	public void visitorIsPromptedOnPersonalCentre() throws Exception {
		Login login = start(Login.class, null);
		login.findViewById(R.id.btnvisit).performClick();
		Intent home = next(login);
		// Visiting stops NetWorkService as it opens HomePage.
		assertEquals(NetWorkService.class.getName(), shadowOf(login).getNextStoppedService().getComponent().getClassName());
		HomePage page = start(HomePage.class, home);
		TabHost tabs = (TabHost) page.findViewById(android.R.id.tabhost);
		// A visitor's request for tab 2 is turned back to tab 0 while a login prompt dialog shows.
		tabs.setCurrentTab(2);
		assertEquals(0, tabs.getCurrentTab());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("您好,是否现在去登录?", ((TextView) prompt.findViewById(R.id.txtcontent)).getText().toString());
		prompt.findViewById(R.id.btnconfirm).performClick();
		assertEquals(Login.class.getName(), next(page).getComponent().getClassName());
	}

	/** J8: the checks come in order; the server refuses a taken account; a new one is stored and Login goes on. */
	@Test
	public void registerChecksInOrderThenLoginGoesOn() throws Exception {
		Login login = start(Login.class, null);
		login.findViewById(R.id.txtregister).performClick();
		// Login opens registration for a result with request code 100; the same intent later
		// carries the result back.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(100, asked.requestCode);
		final Register_User register = start(Register_User.class, asked.intent);
		// Each row is account, password, phone, email and the expected toast. The order shows the
		// first failing field wins, e.g. a Chinese account is refused before the empty password is
		// reached; only the last row reaches the server, with an existing account.
		String[][] steps = { { "", "", "", "", register.getString(R.string.namenotnull) },
				{ "小明", "", "", "", "账号" + register.getString(R.string.chinesechar) },
				{ "bob", "", "", "", register.getString(R.string.pwdnotnull) },
				{ "bob", "pw1", "", "", register.getString(R.string.telephonenotnull) },
				{ "bob", "pw1", "12345", "", register.getString(R.string.telephoneformat) },
				{ "bob", "pw1", "13900139000", "", register.getString(R.string.emailnotnull) },
				{ "bob", "pw1", "13900139000", "bob@", register.getString(R.string.emailformat) },
				{ "demo", "pw1", "13900139000", "bob@example.com", "该账号已存在" } };
		for (String[] s : steps) {
			type(register, R.id.eduser, s[0]);
			type(register, R.id.edpwd, s[1]);
			type(register, R.id.edtelephone, s[2]);
			type(register, R.id.edemail, s[3]);
			register.findViewById(R.id.btnmodify).performClick();
			// until covers the last row, whose answer comes from the server; the earlier toasts
			// are immediate.
			until(() -> s[4].equals(toast()));
		}
		// Only the account changes from the last row, so every other field is already valid.
		type(register, R.id.eduser, "bob");
		register.findViewById(R.id.btnmodify).performClick();
		until(() -> register.isFinishing());
		assertEquals("bob", storedUser()[0]);
		// Passing Register_User's result code back to Login must make it open HomePage and finish.
		shadowOf(login).receiveResult(asked.intent, shadowOf(register).getResultCode(), null);
		assertEquals(HomePage.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** J9: an empty account is refused; otherwise the server's answer is shown. */
	@Test
	public void resetPasswordShowsServerAnswer() throws Exception {
		Login login = start(Login.class, null);
		login.findViewById(R.id.txtforget).performClick();
		Reset_PassWord reset = start(Reset_PassWord.class, next(login));
		// Only the email is filled, so the account check fires before any request.
		type(reset, R.id.eduseremail, "demo@rallara.test");
		reset.findViewById(R.id.btnmodify).performClick();
		assertEquals(reset.getString(R.string.notuseraccount), toast());
		type(reset, R.id.eduseraccount, "demo");
		reset.findViewById(R.id.btnmodify).performClick();
		until(() -> "新密码已发送到您的邮箱".equals(toast()));
	}

	/** J26: personal data shows the stored row, is sent to the server and written back locally. */
	@Test
	public void personalDataIsShownAndSaved() throws Exception {
		// The row is inserted directly with Sex 1 and a birthday that has a time part; the screen
		// must show only the date part and check the man button.
		MyApplication.dataProvider.execute("insert into UserInfo(UserAccount,UserName,Sex,StrBirthday,Email,Telephone,UserType)"
				+ " values(?,?,?,?,?,?,?)", new Object[] { "demo", "演示用户", 1, "1990-01-02 00:00:00", "demo@rallara.test", "13800138000", 0 });
		GeRenZhongXinActivity centre = start(GeRenZhongXinActivity.class, null);
		clickRow(centre, R.id.list1, 0);
		PersonalData data = start(PersonalData.class, next(centre));
		assertEquals("demo", ((TextView) data.findViewById(R.id.txtuseraccount)).getText().toString());
		assertTrue(((RadioButton) data.findViewById(R.id.rbman)).isChecked());
		EditText date = (EditText) data.findViewById(R.id.eddate);
		assertEquals("1990-01-02", date.getText().toString());
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 2 is March; the positive button runs onDateSet,
		// and the main looper is idled so posted work finishes before the text is read.
		picker.updateDate(1991, 2, 4);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1991-03-04", date.getText().toString());
		type(data, R.id.edusername, "新名字");
		((RadioButton) data.findViewById(R.id.rbwoman)).setChecked(true);
		data.findViewById(R.id.btnmodify).performClick();
		until(() -> "修改成功".equals(toast()));
		// Columns 3, 4 and 5 are read as the saved name, sex and birthday; 2 is the value the
		// woman button must produce.
		Cursor c = DBManager.getUserInfo();
		c.moveToFirst();
		assertEquals("新名字", c.getString(3));
		assertEquals(2, c.getInt(4));
		assertEquals("1991-03-04", c.getString(5));
		c.close();
	}

	/** J28: QQ and Weibo accounts are refused; new and confirm must match; the server checks the old password. */
	@Test
	public void changePasswordRules() throws Exception {
		// With a UserType 1 account the change-password row is refused by toast and nothing opens.
		storeUser("qq-open-2", 1);
		GeRenZhongXinActivity centre = start(GeRenZhongXinActivity.class, null);
		clickRow(centre, R.id.list1, 2);
		assertEquals("腾讯和新浪用户不能够使用该功能！", toast());
		assertNull(shadowOf(centre).getNextStartedActivity());
		// The row is swapped for a UserType 0 account on the same centre screen, which is then let
		// through.
		MyApplication.dataProvider.execute("delete from UserInfo");
		storeUser("demo", 0);
		clickRow(centre, R.id.list1, 2);
		ModifyPassWord modify = start(ModifyPassWord.class, next(centre));
		assertEquals("demo", ((TextView) modify.findViewById(R.id.txtuseraccount)).getText().toString());
		type(modify, R.id.edold, "wrong");
		type(modify, R.id.ednew, "abc123");
		type(modify, R.id.edconfirm, "abc124");
		modify.findViewById(R.id.btnmodify).performClick();
		// Mismatched new and confirm are refused locally; once they match, the old password goes
		// to the server and its refusal is waited for.
		assertEquals(modify.getString(R.string.notpwd), toast());
		type(modify, R.id.edconfirm, "abc123");
		modify.findViewById(R.id.btnmodify).performClick();
		until(() -> "原密码错误".equals(toast()));
	}

	/** J27: a taken photo and a picked one are cropped and uploaded; the reply's URL lands in imageUrl. */
	@Test
	public void avatarIsTakenOrPickedAndUploaded() throws Exception {
		storeUser("demo", 0);
		GeRenZhongXinActivity centre = start(GeRenZhongXinActivity.class, null);
		clickRow(centre, R.id.list1, 1);
		CropImage crop = start(CropImage.class, next(centre));
		clickRow(crop, R.id.listcrop, 0);
		ShadowActivity.IntentForResult camera = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		// The 320x240 bitmap comes back as the data extra of the camera result, and the crop
		// screen must upload it.
		shadowOf(crop).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		until(() -> CropImage.imageUrl != null);
		assertTrue(CropImage.imageUrl.startsWith(base + "static/upload/"));

		// imageUrl is cleared so the second wait sees only the gallery upload's URL.
		CropImage.imageUrl = null;
		clickRow(crop, R.id.listcrop, 1);
		ShadowActivity.IntentForResult gallery = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The picked URI is backed by the same photo compressed to JPEG, so the content resolver
		// can open it.
		shadowOf(crop.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(crop).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		until(() -> CropImage.imageUrl != null);
		assertTrue(CropImage.imageUrl.startsWith(base + "static/upload/"));
	}

	/** J37: log-off deletes the account row, clears the cached account and opens Login. */
	@Test
	public void logOffOpensLogin() throws Exception {
		storeUser("demo", 0);
		assertEquals("demo", MyApplication.getUserAccount());
		Even_More more = start(Even_More.class, null);
		more.findViewById(R.id.btnlogoff).performClick();
		Intent intent = next(more);
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		// Masking with the flag checks FLAG_ACTIVITY_CLEAR_TOP is set whatever other flags the
		// intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertNull(storedUser());
		assertNull(MyApplication.userAccount);
		assertTrue(more.isFinishing());
	}

	/** J3: a logged-in user's first Back on a home tab warns, the second leaves; a visitor's first leaves. */
	@Test
	public void backTwiceLeaves() throws Exception {
		storeUser("demo", 0);
		ShouYeActivity home = start(ShouYeActivity.class, null);
		// Non-null values are set so the second Back can be shown to clear them.
		PartnerConfig.PARTNER = "p";
		Cfa_One_Course.videoUrl = "v";
		home.onBackPressed();
		assertEquals(home.getString(R.string.exitapplication), toast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertNull(PartnerConfig.PARTNER);
		assertNull(Cfa_One_Course.videoUrl);

		// With no stored or cached account the user is a visitor, and a visitor's first Back
		// finishes the tab at once.
		MyApplication.dataProvider.execute("delete from UserInfo");
		MyApplication.userAccount = null;
		GeRenZhongXinActivity tab = start(GeRenZhongXinActivity.class, null);
		tab.onBackPressed();
		assertTrue(tab.isFinishing());
	}
}
