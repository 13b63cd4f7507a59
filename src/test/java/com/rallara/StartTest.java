/*
 * Each test sets up the first-run flag and the UserInfo table, then builds a fresh splash and
 * compares the class named by the Intent it starts. The last test recreates the guide on its last
 * page before clicking.
 */
package com.rallara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.rallara.activity.Login;
import com.rallara.db.SharedPreferencePorvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J1: the splash opens the guide on the first run, then Login without an account, HomePage with one. */
public class StartTest extends ServerHost {

	/**
	 * setup() drives the splash through create, start and resume, and next returns the Intent it
	 * started. getComponent is null for an implicit intent, and that would throw here.
	 */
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
		// This activity is built but never set up. It serves only as the Context for writing the
		// first-run flag, so the splash built later skips the guide.
		SharedPreferencePorvider.isInit(Robolectric.buildActivity(InitActivity.class).get(), true);
		assertEquals(Login.class.getName(), afterSplash());
	}

	@Test
	public void withAccountOpensHome() throws Exception {
		SharedPreferencePorvider.isInit(Robolectric.buildActivity(InitActivity.class).get(), true);
		// One UserInfo row with an account is what turns the splash's choice from Login to
		// HomePage.
		MyApplication.dataProvider.execute("insert into UserInfo(UserAccount) values(?)", new Object[] { "demo" });
		assertEquals(HomePage.class.getName(), afterSplash());
	}

	@Test
	public void withoutUserTableOpensLogin() throws Exception {
		SharedPreferencePorvider.isInit(Robolectric.buildActivity(InitActivity.class).get(), true);
		// With the table dropped, the splash must still choose Login and not fail on the missing
		// table.
		MyApplication.dataProvider.execute("drop table UserInfo");
		assertEquals(Login.class.getName(), afterSplash());
	}

	/** The guide is recreated (e.g. turned) on its last page; a tap there still leaves it. */
	@Test
	public void recreatedGuideStillLeaves() throws Exception {
		ActivityController<InitFragment> c = Robolectric.buildActivity(InitFragment.class).setup();
		((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(3);
		until(() -> true);
		// The pager was moved to index 3 before recreate, so the recreated guide has to restore
		// that page for the click to leave.
		InitFragment guide = c.recreate().get();
		until(() -> true);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			((ViewGroup) pager.getChildAt(i)).findViewById(R.id.cimageview).performClick();
		}
		// Reads the start made by the recreated instance, the one whose views were clicked.
		assertEquals(Login.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
