/*
 * Drives the home tab shell, the home buttons, the personal centre, the 更多 list, feedback, news,
 * pushed messages and the version check against the local test server. Each test starts real
 * activities with ServerHost.start and follows the intents they fire with next or row, so only the
 * first screen of each step is launched. Replies come from worker threads, so screens that load
 * data are awaited with until, which idles the main looper between checks. Some tests point
 * WebServiceHelper.BASE_URL at a port that refuses connections to reach the failure paths, then
 * put base back.
 */
package com.rallara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.activity.About_Us;
import com.rallara.activity.BaseFragment;
import com.rallara.activity.Cfa_One;
import com.rallara.activity.CropImage;
import com.rallara.activity.Even_More;
import com.rallara.activity.FeedBack;
import com.rallara.activity.GeRenZhongXinActivity;
import com.rallara.activity.MatrixImageDisplay;
import com.rallara.activity.ModifyPassWord;
import com.rallara.activity.MyOrderFragment;
import com.rallara.activity.MyWrongQuestion;
import com.rallara.activity.My_Answer;
import com.rallara.activity.My_Message;
import com.rallara.activity.My_Note;
import com.rallara.activity.News_Hot_Content;
import com.rallara.activity.PersonalData;
import com.rallara.activity.PlayVideo;
import com.rallara.activity.PrepareOrMsg;
import com.rallara.activity.ShouYeActivity;
import com.rallara.activity.ShoppingCar;
import com.rallara.activity.Simulate_Exam_Test;
import com.rallara.activity.Term_Service;
import com.rallara.activity.UserGuide;
import com.rallara.broadcast.MyReceiver;
import com.rallara.db.DBManager;
import com.rallara.thread.WebServiceHelper;
import com.rallara.util.FileUtil;
import com.rallara.util.VersionUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** Home shell, news, push messages and the 更多 list (J2, J20, J25, J34, J35, J36). */
public class HomeTest extends ServerHost {

	/**
	 * The Robolectric application: MyReceiver gets it as its context, and openPush reads the
	 * activity the receiver started from its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Static fields keep their values between tests in one JVM, so each is given a known value
	 * here: metrics gets a fixed four-int array, MyReceiver.message is cleared so no earlier push
	 * carries over, and Even_More.bol starts false.
	 */
	@Before
	public void reset() {
		ShouYeActivity.metrics = new int[] { 480, 800, 0, 0 };
		MyReceiver.message = null;
		Even_More.bol = false;
	}

	/** The screen the HomePage's current tab would show. */
	private static Intent tab(HomePage home) {
		// Robolectric's TabHost shadow exposes the current TabSpec, and the spec's shadow returns
		// the intent set as its content, so the tab's screen is checked without launching it.
		TabHost host = (TabHost) home.findViewById(android.R.id.tabhost);
		return shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
	}

	/**
	 * The explicit target's class name; an intent without a component would throw here.
	 */
	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Clicks a row and returns the screen it opens. */
	private static Intent row(Activity a, ListView list, int position) throws Exception {
		// A null view and id 0 are enough for the item-click listener; next then idles the looper
		// until the activity starts something, so a row that starts nothing fails after 20
		// seconds.
		list.performItemClick(null, position, 0);
		return next(a);
	}

	private static boolean loginPrompt() {
		// True only while the latest dialog is showing and its R.id.txtcontent holds the login
		// question; no dialog, or a dismissed one, gives false.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing()
				&& "您好,是否现在去登录?".equals(((TextView) d.findViewById(R.id.txtcontent)).getText().toString());
	}

	/** A finger drags the list up from its end and lets go. */
	private static void pullUp(View list) {
		// Work posted by earlier loading runs first, so the touch events reach a list that is
		// already filled.
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		// The drag starts at y 300 and moves up in 4-pixel steps from 296 to -296, 149 moves, then
		// lifts at -300: 600 pixels upward in all, with every event timed at 0.
		for (int y = 296; y > -300; y -= 4) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -300, 0));
	}

	// J2
	@Test
	public void homeTabsOpenTheirScreens() throws Exception {
		// HomePage reads current as the starting tab index; index 3 holds Even_More.
		HomePage home = start(HomePage.class, new Intent().putExtra("current", 3));
		assertEquals(Even_More.class.getName(), screen(tab(home)));
		TabHost host = (TabHost) home.findViewById(android.R.id.tabhost);
		host.setCurrentTab(1);
		assertEquals(My_Message.class.getName(), screen(tab(home)));
		host.setCurrentTab(2);
		// With no stored user, picking tab 2 only raises the login prompt and the content stays
		// ShouYeActivity; once storeUser has written a row, the same pick shows the personal
		// centre.
		assertTrue(loginPrompt());
		assertEquals(ShouYeActivity.class.getName(), screen(tab(home)));
		storeUser("demo", 0);
		host.setCurrentTab(2);
		assertEquals(GeRenZhongXinActivity.class.getName(), screen(tab(home)));
	}

	// J2
	@Test
	public void homeButtonsOpenTheirScreens() throws Exception {
		ShouYeActivity shouYe = start(ShouYeActivity.class, null);
		int[] levels = { R.id.level1, R.id.level2, R.id.level3 };
		// Button i must open Cfa_One with categoryId i + 1 as a string, so level1, level2 and
		// level3 give "1", "2" and "3".
		for (int i = 0; i < 3; i++) {
			shouYe.findViewById(levels[i]).performClick();
			Intent intent = next(shouYe);
			assertEquals(Cfa_One.class.getName(), screen(intent));
			assertEquals(String.valueOf(i + 1), intent.getStringExtra("categoryId"));
		}
		shouYe.findViewById(R.id.zxgc).performClick();
		Intent news = next(shouYe);
		assertEquals(BaseFragment.class.getName(), screen(news));
		// The news button opens BaseFragment with no categoryId at all.
		assertNull(news.getStringExtra("categoryId"));
		shouYe.findViewById(R.id.cjwt).performClick();
		Intent hall = next(shouYe);
		assertEquals(My_Answer.class.getName(), screen(hall));
		// getIntExtra falls back to 0, so this only passes when position 1 was really put.
		assertEquals(1, hall.getIntExtra("position", 0));
		shouYe.findViewById(R.id.wddd).performClick();
		// Orders check for a signed-in user first: with none, only the prompt shows and nothing
		// starts.
		assertTrue(loginPrompt());
		assertNull(shadowOf(shouYe).getNextStartedActivity());
		storeUser("demo", 0);
		shouYe.findViewById(R.id.wddd).performClick();
		Intent orders = next(shouYe);
		assertEquals(MyOrderFragment.class.getName(), screen(orders));
		assertEquals(1, orders.getIntExtra("order", 0));
	}

	// J2
	@Test
	public void personalCentreListsOpenTheirScreens() throws Exception {
		storeUser("demo", 0);
		GeRenZhongXinActivity centre = start(GeRenZhongXinActivity.class, null);
		ListView up = (ListView) centre.findViewById(R.id.list1);
		// Row i of the upper list opens upScreens[i].
		Class<?>[] upScreens = { PersonalData.class, CropImage.class, ModifyPassWord.class, MyOrderFragment.class, ShoppingCar.class };
		for (int i = 0; i < upScreens.length; i++) {
			assertEquals(upScreens[i].getName(), screen(row(centre, up, i)));
		}
		ListView down = (ListView) centre.findViewById(R.id.list2);
		Class<?>[] downScreens = { MyWrongQuestion.class, My_Note.class, My_Answer.class, My_Note.class };
		for (int i = 0; i < downScreens.length; i++) {
			Intent intent = row(centre, down, i);
			assertEquals(downScreens[i].getName(), screen(intent));
			// The lower list opens My_Note from two rows that differ only in position: 1 on the
			// last row (i == 3), and 0 or absent on row 1.
			assertEquals(i == 3 ? 1 : 0, intent.getIntExtra("position", 0));
		}
	}

	// J36, J35 (visitor)
	@Test
	public void moreListOpensItsPages() throws Exception {
		Even_More more = start(Even_More.class, null);
		ListView list = (ListView) more.findViewById(R.id.listquestion);
		// Row 1, feedback, needs an account, so a visitor gets the prompt and no screen.
		list.performItemClick(null, 1, 0);
		assertTrue(loginPrompt());
		assertNull(shadowOf(more).getNextStartedActivity());
		Class<?>[] pages = { UserGuide.class, About_Us.class, Term_Service.class };
		String[] titles = { "用户指南", "关于我们", "服务条款" };
		for (int i = 0; i < 3; i++) {
			// Rows 2 to 4 open the three pages in order; each page is then started with that
			// intent so its title can be checked.
			Intent intent = row(more, list, i + 2);
			assertEquals(pages[i].getName(), screen(intent));
			Activity page = start(pages[i].asSubclass(Activity.class), intent);
			assertEquals(titles[i], text(page, R.id.tv_title));
		}
	}

	/** Sends feedback, waits for the server's answer and returns the text left in the box. */
	private static String send(FeedBack feedBack, String content, final String answer) throws Exception {
		// The click sends the text from a worker thread, so until waits for the server's answer
		// toast; the box is read only after that answer.
		AccountTest.type(feedBack, R.id.etcontent, content);
		feedBack.findViewById(R.id.btnconfirm).performClick();
		until(() -> answer.equals(toast()));
		return text(feedBack, R.id.etcontent);
	}

	// J35
	@Test
	public void feedbackIsSentAndCleared() throws Exception {
		storeUser("demo", 0);
		Even_More more = start(Even_More.class, null);
		Intent intent = row(more, (ListView) more.findViewById(R.id.listquestion), 1);
		assertEquals(FeedBack.class.getName(), screen(intent));
		FeedBack feedBack = start(FeedBack.class, intent);
		feedBack.findViewById(R.id.btnconfirm).performClick();
		// An empty box is refused locally with a toast; the next assertion still sees an answer,
		// so send waits for a new toast text.
		assertEquals("提交内容不能为空", toast());
		// Content with an ampersand still gets the success answer, and the box is then emptied.
		assertEquals("", send(feedBack, "视频很清楚 & 好用", "提交成功"));
	}

	// J35: a failed submission keeps the text for a retry
	@Test
	public void feedbackOfUnknownAccountKeepsText() throws Exception {
		storeUser("nobody", 0);
		// storeUser only writes the local row and, unlike signIn, makes no server account, so the
		// server answers with the login refusal.
		assertEquals("意见", send(start(FeedBack.class, null), "意见", "请先登录"));
	}

	// J20
	@Test
	public void newsListedAndRead() throws Exception {
		ShouYeActivity shouYe = start(ShouYeActivity.class, null);
		shouYe.findViewById(R.id.zxgc).performClick();
		// The square is started from the intent the home button fired, so it gets exactly the
		// extras a user would.
		final BaseFragment square = start(BaseFragment.class, next(shouYe));
		assertEquals("资讯广场", text(square, R.id.tv_title));
		final ViewPager pager = (ViewPager) square.findViewById(R.id.vPager);
		// The pager's adapter appears only after loading, so it is polled rather than read at
		// once.
		until(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("考试动态", pager.getAdapter().getPageTitle(1));
		final PullToRefreshListView pull = (PullToRefreshListView) square.findViewById(R.id.listask);
		final ListView list = pull.getRefreshableView();
		// The list adapter counts 2 rows beyond the items, so 3 news show as 5; one pull adds a
		// fourth, and a second pull gets the no-more toast and turns pull-to-refresh off.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 2);
		pullUp(pull);
		until(() -> list.getAdapter().getCount() == 4 + 2);
		pullUp(pull);
		until(() -> "没有更多数据了".equals(toast()));
		assertFalse(pull.isPullToRefreshEnabled());
		// Position 1 is the first item because of one leading extra row; the items run from newsId
		// 4 at position 1 down to newsId 1 at position 4.
		list.performItemClick(null, 4, 0);
		assertEquals("1", next(square).getStringExtra("newsId"));
		list.performItemClick(null, 1, 0);
		Intent intent = next(square);
		assertEquals("4", intent.getStringExtra("newsId"));
		assertEquals("行业资讯", intent.getStringExtra("CategoryName"));
		final News_Hot_Content content = start(News_Hot_Content.class, intent);
		// The title stays empty until the detail reply has been shown.
		until(() -> text(content, R.id.txttitle).length() > 0);
		assertEquals("金融科技改变投研方式", text(content, R.id.txttitle));
		assertEquals("数据分析工具正在改变传统投研流程。", text(content, R.id.txtnewscontent));
		assertEquals("2024-03-15 10:00:00", text(content, R.id.txttime));
		// Tapping the picture opens MatrixImageDisplay, which must then set up with that intent
		// without throwing.
		content.findViewById(R.id.imgnews).performClick();
		Intent picture = next(content);
		assertEquals(MatrixImageDisplay.class.getName(), screen(picture));
		start(MatrixImageDisplay.class, picture);
	}

	// J20: the user leaves the news page before its reply arrives
	@Test
	public void newsLeftBeforeReply() throws Exception {
		CountDownLatch go = new CountDownLatch(1);
		// call fetches the real reply for news 4 from the main server first, and that text plus
		// the latch go to AccountTest.answer.
		HttpServer s = AccountTest.answer(call("NewsWebService.asmx/GetNewsInfo", "{\"newsId\":\"4\"}"), go);
		// The screen is set up and destroyed at once, and the latch is released only after that
		// and an idle, so anything waiting on it proceeds after the screen is gone.
		Robolectric.buildActivity(News_Hot_Content.class, new Intent().putExtra("newsId", "4")).setup().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		go.countDown();
		// Polls for up to 20 seconds without idling, so work posted by the reply stays queued and
		// isIdle turns false.
		for (long end = System.currentTimeMillis() + 20000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// The queued work must exist; idle then runs it against the destroyed activity, and the
		// test fails if that throws.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
		s.stop(0);
	}

	// J20: a failed pull-up ends its indicator, and the next pull asks for the same page
	@Test
	public void failedNewsPageIsAskedAgain() throws Exception {
		// An empty intent means no categoryId.
		BaseFragment square = start(BaseFragment.class, new Intent());
		final PullToRefreshListView pull = (PullToRefreshListView) square.findViewById(R.id.listask);
		final ListView list = pull.getRefreshableView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 2);
		// After the failed pull and its ended indicator, restoring base lets the next pull bring
		// exactly the fourth item (4 + 2), so the failed attempt added no rows.
		WebServiceHelper.BASE_URL = "http://127.0.0.1:1/";
		pullUp(pull);
		until(() -> !pull.isRefreshing());
		WebServiceHelper.BASE_URL = base;
		pullUp(pull);
		until(() -> list.getAdapter().getCount() == 4 + 2);
	}

	/** A push of the given type, as the push service delivers it; id is the item it points at. */
	private void push(String title, String id, String type) {
		// JSON as the receiver reads it: ImageUrl points at the test server, and id fills both Id
		// and the single day digit of Time, so it must be one digit.
		String extra = "{\"ImageUrl\":\"" + base + "static/img/pic.png\",\"Title\":\"" + title
				+ "\",\"Time\":\"2024-03-0" + id + " 08:00:00\",\"Id\":\"" + id + "\",\"Type\":\"" + type + "\"}";
		// onReceive is called directly with the notification-opened action, with no real
		// broadcast.
		new MyReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
	}

	/** Opens a pushed message: HomePage on 消息, whose screen stores and lists it. */
	private My_Message openPush() {
		// The receiver starts HomePage from the application context, so the intent is read from
		// the application's shadow, not an activity's.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), screen(intent));
		HomePage home = start(HomePage.class, intent);
		Intent tab = tab(home);
		assertEquals(My_Message.class.getName(), screen(tab));
		return start(My_Message.class, tab);
	}

	// J25
	@Test
	public void pushedMessagesOpenTheirScreens() throws Exception {
		// Five pushes of types 1 to 5, each opened before the next so each one is stored;
		// afterwards MyReceiver.message is null, so the last pending message is not left behind.
		push("每日一题已更新", "1", "1");
		openPush();
		push("每周一讲已更新", "1", "2");
		openPush();
		push("月度测试开始了", "1", "3");
		openPush();
		push("资讯推荐", "1", "4");
		openPush();
		push("系统通知", "5", "5");
		final My_Message messages = openPush();
		assertNull(MyReceiver.message);
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listask)).getRefreshableView();
		// Five messages plus the adapter's 2 extra rows.
		assertEquals(5 + 2, list.getAdapter().getCount());

		// Position 1 holds the newest message, the type 5 notice, which opens PrepareOrMsg.
		Intent intent = row(messages, list, 1);
		assertEquals(PrepareOrMsg.class.getName(), screen(intent));
		final PrepareOrMsg msg = start(PrepareOrMsg.class, intent);
		until(() -> text(msg, R.id.txtcontent).length() > 0);
		assertEquals("春季课程优惠活动开始了，欢迎选购。", text(msg, R.id.txtcontent));
		assertEquals("系统通知", text(msg, R.id.txtdaliytitle));

		// Positions 2 to 5 hold types 4, 3, 2 and 1: news opens News_Hot_Content with its id, type
		// 3 opens Simulate_Exam_Test at position 2, type 2 opens PlayVideo titled by the push, and
		// type 1 opens Simulate_Exam_Test at position 0.
		Object[][] screens = { { News_Hot_Content.class, "newsId", "1" }, { Simulate_Exam_Test.class, "position", 2 },
				{ PlayVideo.class, "title", "每周一讲已更新" }, { Simulate_Exam_Test.class, "position", 0 } };
		for (int i = 0; i < screens.length; i++) {
			intent = row(messages, list, i + 2);
			assertEquals(((Class<?>) screens[i][0]).getName(), screen(intent));
			// Extras are compared with equals on the stored objects, so position must be an
			// Integer and the others Strings.
			assertEquals(screens[i][2], intent.getExtras().get((String) screens[i][1]));
		}
	}

	// J25, J20: without network, a weekly-video message and a news page close their dialog and say so
	@Test
	public void noNetworkClosesDialogs() throws Exception {
		push("每周一讲已更新", "1", "2");
		My_Message messages = openPush();
		// The URL changes after the message is listed, so only the lookup the tap starts fails;
		// position 1 is the single message.
		WebServiceHelper.BASE_URL = "http://127.0.0.1:1/";
		((PullToRefreshListView) messages.findViewById(R.id.listask)).getRefreshableView().performItemClick(null, 1, 0);
		// The wait ends once the loading dialog is dismissed, and the toast must then be the
		// no-network text.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.notnetwork), toast());
		start(News_Hot_Content.class, new Intent().putExtra("newsId", "4"));
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.notnetwork), toast());
	}

	// J25: the newest 21 messages are kept, the push first, its time cut to the day
	@Test
	public void messagesKeepNewest21() throws Exception {
		// Columns in order: Title, Time, MsgId, Type; the rows are named 旧0 to 旧20.
		for (int i = 0; i < 21; i++) {
			MyApplication.dataProvider.execute("insert into Message(Title,Time,MsgId,Type) values(?,?,?,?)", new Object[] { "旧" + i, "2024-01-01", "1", "1" });
		}
		// The push makes 22 stored rows; opening it leaves 21, dropping 旧0, so the last row is 旧1
		// and the first is the push.
		push("系统通知", "5", "5");
		My_Message messages = openPush();
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listask)).getRefreshableView();
		assertEquals(21 + 2, list.getAdapter().getCount());
		Cursor c = DBManager.getMessageInfo();
		try {
			assertEquals(21, c.getCount());
			c.moveToFirst();
			// Column 2 is the title and column 3 the time, which keeps only the day part of the
			// pushed time.
			assertEquals("系统通知", c.getString(2));
			assertEquals("2024-03-05", c.getString(3));
			c.moveToLast();
			assertEquals("旧1", c.getString(2));
		} finally {
			c.close();
		}
	}

	// J34
	@Test
	public void newVersionDownloads() throws Exception {
		Even_More more = start(Even_More.class, null);
		ListView list = (ListView) more.findViewById(R.id.listquestion);
		// Row 0 runs the version check behind a ProgressDialog; until waits for a different alert
		// dialog to become the latest.
		list.performItemClick(null, 0, 0);
		until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本需要更新", shadowOf(dialog).getTitle().toString());
		// The message names the server's version 1.1.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("最新版本：1.1"));
		// The positive button starts the download; its success toast ends the wait.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "下载成功,请点击安装！".equals(toast()));
		// The apk lands in VersionUtil.SDPATH when FileUtil.getExernalState() is true, else in the
		// cache dir, and its length must match the server's file.
		File apk = new File(FileUtil.getExernalState() ? VersionUtil.SDPATH : app.getCacheDir() + "/", "rallara.apk");
		assertEquals(new File("stubs/server/static/app/rallara.apk").length(), apk.length());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries a PendingIntent whose saved intent opens the downloaded file
		// by its file Uri.
		Intent install = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(Uri.fromFile(apk), install.getData());
		// A second tap on row 0 answers at once with a toast, with no wait.
		list.performItemClick(null, 0, 0);
		assertEquals("正在下载最新版本,如果下载好了请到通知栏点击安装.", toast());
	}

	// J34: the app already has the server's version
	@Test
	public void sameVersionIsLatest() throws Exception {
		// Robolectric's package shadow sets the installed versionName to 1.1, the same as the
		// server's.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		Even_More more = start(Even_More.class, null);
		((ListView) more.findViewById(R.id.listquestion)).performItemClick(null, 0, 0);
		until(() -> "已经是最新版本了！".equals(toast()));
		// The latest alert dialog is still the progress dialog, so no update dialog was built.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}
}
