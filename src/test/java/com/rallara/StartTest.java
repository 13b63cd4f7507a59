package com.rallara;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.rallara.activity.Login;
import com.rallara.db.SharedPreferencePorvider;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the splash opens the guide on the first run, then Login without an account, HomePage with one. */
public class StartTest extends ServerHost {

	private String afterSplash() throws Exception {
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
		Intent intent = next(splash);
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstRunOpensGuide() throws Exception {
		assertEquals(InitFragment.class.getName(), afterSplash());
	}

	@Test
	public void withoutAccountOpensLogin() throws Exception {
		SharedPreferencePorvider.isInit(Robolectric.buildActivity(InitActivity.class).get(), true);
		assertEquals(Login.class.getName(), afterSplash());
	}

	@Test
	public void withAccountOpensHome() throws Exception {
		SharedPreferencePorvider.isInit(Robolectric.buildActivity(InitActivity.class).get(), true);
		MyApplication.dataProvider.execute("insert into UserInfo(UserAccount) values(?)", new Object[] { "demo" });
		assertEquals(HomePage.class.getName(), afterSplash());
	}
}
