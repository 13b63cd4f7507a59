/*
 * Gives every test class a running local HTTP server and the helpers to drive activities against
 * it. startServer launches the Python script on a free port before the class runs and blocks until
 * the script reports it is listening; pointAppAtServer resets the app's static URL, account and
 * payment settings before each test; stopServer kills the process afterwards. Subclasses wait for
 * worker-thread replies with until, next and toast, and set up server or local state directly with
 * call, info and storeUser.
 */
package com.rallara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.appDemo4.PartnerConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rallara.activity.Login;
import com.rallara.thread.WebServiceHelper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the replacement server (stubs/server/server.py), started
 * once per test class on a free port; the app's base-URL setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerHost {

	/**
	 * The server root, ending in a slash; tests copy it back into WebServiceHelper.BASE_URL after
	 * pointing the app elsewhere.
	 */
	protected static String base;
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port; the socket closes before the script binds that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
				.redirectErrorStream(true).start();
		// the server prints its base URL once it listens
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		// Reads merged output until a line starts with serving, or until the stream ends if the
		// script exits; after that the output is never read again.
		for (String line; (line = out.readLine()) != null && !line.startsWith("serving");) {
		}
		base = "http://127.0.0.1:" + port + "/";
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Before
	public void pointAppAtServer() {
		WebServiceHelper.BASE_URL = base;
		// Clearing these statics stops one test's sign-in or payment config from reaching the
		// next; tests wait for PARTNER to become non-null as the sign that the config loaded.
		MyApplication.userAccount = null;
		PartnerConfig.PARTNER = null;
		Login.APP_ID = null;
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	protected static void until(Callable<Boolean> condition) throws Exception {
		// Each round idles the main looper so posted replies run, then sleeps 20 ms; after 20 s it
		// throws AssertionError. A condition already true returns without running the looper.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity the given one starts. */
	protected static Intent next(final Activity activity) throws Exception {
		// The one-element array carries the intent out of the anonymous Callable;
		// getNextStartedActivity removes what it returns, so each started activity is seen once.
		final Intent[] intent = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = shadowOf(activity).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		return intent[0];
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate, resume and visible; a null intent is allowed.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The text of the latest toast, custom-view toasts included. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView();
		// Toasts whose view is a TextView report that text; others fall back to Robolectric's
		// recorded text.
		return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Posts a web method (or the billing notify) straight to the server; returns its reply text. */
	protected static String call(String method, String body) throws Exception {
		// setDoOutput turns the request into a POST of the UTF-8 body with no content type; an
		// error status throws from getInputStream.
		HttpURLConnection c = (HttpURLConnection) new URL(base + method).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** The first Info row of a web method's reply. */
	protected static JSONObject info(String reply) throws Exception {
		// Replies wrap a JSON string under d, which holds an Info array; only its first element is
		// returned, and an empty array throws.
		return new JSONObject(new JSONObject(reply).getString("d")).getJSONArray("Info").getJSONObject(0);
	}

	/** Stores a local UserInfo row: the device's signed-in account of this UserType. */
	protected static void storeUser(String account, int userType) {
		MyApplication.dataProvider.execute("insert into UserInfo(UserAccount,UserType) values(?,?)",
				new Object[] { account, userType });
	}

	/** A fresh server account, signed in on the device. */
	protected static void signIn(String account) throws Exception {
		call("UserWebService.asmx/AddUserInfo", "{\"UserAccount\":\"" + account + "\",\"Password\":\"123456\"}");
		storeUser(account, 0);
	}

	/** The user pulls the list up: the library's gesture ends in its refresh listener, which loads the next page. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase<?> v) throws Exception {
		// Reflection reads the library's private listener and calls it directly, with no touch
		// gesture; it throws if no listener is set.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(v)).onRefresh(v);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
