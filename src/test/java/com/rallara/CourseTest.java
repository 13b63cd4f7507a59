/*
 * Robolectric tests that walk the course catalogue, free classes, lesson pages, the video player
 * and its menu (quiz, notes, questions, comments), the notes and comments lists, and pages whose
 * replies fail. Pull lists are read through row and waitRow, which turn a data index into a
 * ListView position past the header. play and open start the player as a device would: media info
 * registered with ShadowMediaPlayer, MediaService bound by hand and the surface callbacks fired;
 * the newest ShadowMediaPlayer is kept in media for state checks. Course statics and the paid flag
 * are reset around each test.
 */
package com.rallara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alipay.android.appDemo4.MobileSecurePayer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.activity.Buy_Success;
import com.rallara.activity.Cfa_Knowledge_Play;
import com.rallara.activity.Cfa_One;
import com.rallara.activity.Cfa_One_Class;
import com.rallara.activity.Cfa_One_Course;
import com.rallara.activity.Cfa_One_Knowledge;
import com.rallara.activity.Cfa_One_Knowledge_Content;
import com.rallara.activity.CommonClass;
import com.rallara.activity.Free_Class;
import com.rallara.activity.GeRenZhongXinActivity;
import com.rallara.activity.My_Note;
import com.rallara.activity.OrderCollect;
import com.rallara.activity.PlayVideo;
import com.rallara.activity.ShouYeActivity;
import com.rallara.async.ImageAndText;
import com.rallara.async.ImageAndTextListAdapter;
import com.rallara.async.PrepareImageAndTextListAdapter;
import com.rallara.service.MediaService;
import com.rallara.thread.WebServiceHelper;
import com.rallara.view.CustomDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Course and video jobs against the replacement server. */
public class CourseTest extends ServerHost {

	/** The player's media player (the device's part). */
	static ShadowMediaPlayer media;

	@Before
	public void reset() {
		// videoUrl and sId are cleared and metrics fixed before every test, so no earlier page's
		// values carry over.
		Cfa_One_Course.videoUrl = null;
		Cfa_One_Class.sId = "";
		ShouYeActivity.metrics = new int[] { 480, 800, 0, 0 };
	}

	@After
	public void unpay() {
		// Clears the paid flag that buy sets.
		MobileSecurePayer.setPaid(false);
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listask)).getRefreshableView();
	}

	/** Row i of a pull list (its header is row 0 of the ListView), or null while it has fewer rows. */
	static View row(Activity a, int i) {
		ListView lv = list(a);
		// Row i sits at i plus the header count; a list without an adapter, or a position reaching
		// the footers, gives null so waitRow keeps waiting. With one header, four data rows and
		// one footer getCount is 6, so p must stay below 5.
		int p = i + lv.getHeaderViewsCount();
		return lv.getAdapter() == null || p >= lv.getAdapter().getCount() - lv.getFooterViewsCount() ? null
				: lv.getAdapter().getView(p, null, lv);
	}

	static View waitRow(final Activity a, final int i) throws Exception {
		until(() -> row(a, i) != null);
		return row(a, i);
	}

	/** J10: level 1 → CFA课程 tab → classes → subjects → chapter dialog → knowledge points. */
	@Test
	public void browseCatalogue() throws Exception {
		Cfa_One tabs = start(Cfa_One.class, new Intent().putExtra("categoryId", "1"));
		// The tab host's current tab content is an intent; starting Cfa_One_Course with it opens
		// the first tab on its own.
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Cfa_One_Course course = start(Cfa_One_Course.class, tab);
		View free = waitRow(course, 0);
		assertEquals("示例学堂CFA免费课程", text(free, R.id.txtcfatitle));
		View cls = row(course, 1);
		assertEquals("CFA一级全程班", text(cls, R.id.txtcfatitle));
		assertEquals("￥5980.00", text(cls, R.id.txtcfaprice));
		free.findViewById(R.id.txtcfatitle).performClick();
		assertEquals(Free_Class.class.getName(), next(course).getComponent().getClassName());
		cls.findViewById(R.id.txtcfatitle).performClick();
		Cfa_One_Class subjects = start(Cfa_One_Class.class, next(course));
		View subject = waitRow(subjects, 0);
		assertEquals("道德与职业标准", text(subject, R.id.txtcfatitle));
		assertEquals("2", text(subject, R.id.chaptersnum));
		// a subject with no chapters opens its page
		waitRow(subjects, 1).findViewById(R.id.txtcfatitle).performClick();
		// A subject with no chapters opens its own page directly, carrying subjectId 112.
		assertEquals("112", next(subjects).getStringExtra("subjectId"));
		Intent k = chapter(subjects, 1);
		assertEquals("1002", k.getStringExtra("sectionId"));
		assertEquals("111", k.getStringExtra("subjectId"));
		Cfa_One_Knowledge points = start(Cfa_One_Knowledge.class, k);
		View point = waitRow(points, 1);
		assertEquals("2.2 业绩披露", text(point, R.id.newstitle));
		assertEquals("11:45", text(point, R.id.txtmessagetime));
	}

	/** Opens the first subject's chapter dialog and picks a chapter: the intent for its knowledge points. */
	static Intent chapter(Cfa_One_Class subjects, int i) throws Exception {
		// Tapping the chapter area of the first subject opens the chapter dialog; it must list two
		// chapters, and item i is picked by position.
		waitRow(subjects, 0).findViewById(R.id.linchapters).performClick();
		until(() -> dialog() != null);
		ListView chapters = (ListView) dialog().findViewById(R.id.listcrop);
		assertEquals(2, chapters.getAdapter().getCount());
		chapters.performItemClick(null, i, 0);
		return next(subjects);
	}

	/** J11: the free classes page by pulling up; a row plays in full with no trial limit. */
	@Test
	public void freeClassesPlayInFull() throws Exception {
		Free_Class page = start(Free_Class.class, new Intent().putExtra("categoryId", "1"));
		// Three rows load first and one pull adds a fourth; a second pull finds nothing new, turns
		// pulling off and toasts newdata.
		waitRow(page, 2);
		pull(page.findViewById(R.id.listask));
		View last = waitRow(page, 3);
		assertEquals("财务报表初探", text(last, R.id.txtcfatitle));
		pull(page.findViewById(R.id.listask));
		until(() -> !((PullToRefreshListView) page.findViewById(R.id.listask)).isPullToRefreshEnabled());
		assertEquals(page.getString(R.string.newdata), toast());
		last.findViewById(R.id.txtcfatitle).performClick();
		Cfa_Knowledge_Play lesson = start(Cfa_Knowledge_Play.class, next(page));
		assertEquals("时长：40分钟", text(lesson, R.id.txtduration));
		assertEquals("讲师：赵老师", text(lesson, R.id.txtteacher));
		lesson.findViewById(R.id.imgpaly).performClick();
		PlayVideo player = play(next(lesson));
		// Idling the main looper moves the shadow clock; a free class plays past 30 s of the 60 s
		// media with no dialog, and 40 s more runs past its end.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		until(() -> seconds(player) >= 30);
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		assertEquals("该视频已经播放完毕！", toast());
		assertEquals(null, dialog());
		player.onBackPressed();
		assertTrue(player.isFinishing());
		// Back releases the media player, whose shadow reaches END.
		assertEquals(State.END, media.getState());
	}

	/**
	 * J12, not owned: the lesson's details; the player pauses, sets the volume and seeks; past the
	 * trial limit it stops, and the buy dialog's answer goes back as result 8 to the subject page,
	 * where the subject is ordered.
	 */
	@Test
	public void lessonTrialEndsOnSubjectPage() throws Exception {
		// signIn without buy leaves subject 111 unowned, so the trial rules apply.
		signIn("trial");
		Cfa_One_Class subjects = start(Cfa_One_Class.class, new Intent().putExtra("classId", "101"));
		Intent toPoints = chapter(subjects, 0);
		Cfa_One_Knowledge points = start(Cfa_One_Knowledge.class, toPoints);
		waitRow(points, 0);
		// Position 1 is the first data row after the header.
		list(points).performItemClick(null, 1, 0);
		Intent toLesson = next(points);
		Cfa_Knowledge_Play lesson = start(Cfa_Knowledge_Play.class, toLesson);
		// The lesson details come from the server; a non-empty duration marks their arrival.
		until(() -> text(lesson, R.id.txtduration).length() > 0);
		assertEquals("时长：12:30", text(lesson, R.id.txtduration));
		assertEquals("讲师：王老师", text(lesson, R.id.txtteacher));
		assertEquals("六条道德准则的内容", text(lesson, R.id.txtinfo));
		lesson.findViewById(R.id.imgpaly).performClick();
		Intent toPlayer = next(lesson);
		PlayVideo player = play(toPlayer);
		assertEquals("1.1 道德准则概述", text(player, R.id.txttitle));
		((ListView) player.findViewById(R.id.pop_list)).performItemClick(null, 0, 0);
		// Menu item 0 is refused for a non-owner with a toast.
		assertEquals("该功能只能购买课程之后才能使用！", toast());
		player.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertEquals(State.PAUSED, media.getState());
		player.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertEquals(State.STARTED, media.getState());
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// One right-key press on the volume bar raises the music stream by one step.
		press(player, R.id.audioseekbar, 1);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Nine presses of a twentieth each move the seek bar to 27 s of the 60 s media, past the
		// trial limit, which ends playback and opens the buy dialog.
		press(player, R.id.mediacontroller_seekbar, 9);
		until(() -> dialog() != null);
		Dialog buy = dialog();
		assertEquals(player.getString(R.string.pleasebuy), text(buy.getWindow().getDecorView(), R.id.txtcontent));
		assertEquals(State.END, media.getState());
		buy.findViewById(R.id.btnconfirm).performClick();
		until(() -> player.isFinishing());
		// Results are carried back by hand at each started-for-result step, player to lesson to
		// points to subjects, each with the intent that started the child and the child's result
		// code.
		shadowOf(lesson).receiveResult(toPlayer, shadowOf(player).getResultCode(), null);
		shadowOf(points).receiveResult(toLesson, shadowOf(lesson).getResultCode(), null);
		shadowOf(subjects).receiveResult(toPoints, shadowOf(points).getResultCode(), null);
		Intent page = next(subjects);
		assertEquals(Cfa_One_Knowledge_Content.class.getName(), page.getComponent().getClassName());
		assertEquals("111", page.getStringExtra("subjectId"));
		Cfa_One_Knowledge_Content content = start(Cfa_One_Knowledge_Content.class, page);
		content.findViewById(R.id.btnbuy).performClick();
		// ShopTest prepares payment and submits the order screen, returning the intent started
		// after payment.
		ShopTest.installPay();
		Intent paid = ShopTest.submit(start(OrderCollect.class, next(content)));
		assertEquals(Buy_Success.class.getName(), paid.getComponent().getClassName());
		String number = paid.getStringExtra("ordernumber");
		// The order's details on the server must name subject 111.
		assertEquals(111, info(call("OrderWebService.asmx/GetUserOrderDetails", "{\"OrderNumber\":\"" + number + "\"}")).getInt("SubjectId"));
		assertEquals("订单号：" + number, text(start(Buy_Success.class, paid), R.id.txtordernumber));
	}

	/**
	 * J13: the owner's in-video quiz: questions load, answers go in, every question comes back
	 * graded; after closing, the quiz loads afresh.
	 */
	@Test
	public void videoQuiz() throws Exception {
		// own signs in and buys subject 111, so the quiz is open to this account.
		own("quizzer");
		PlayVideo player = lessonPlayer();
		ListView menu = (ListView) player.findViewById(R.id.pop_list);
		menu.performItemClick(null, 0, 0);
		Dialog dialog = dialog();
		ListView quiz = (ListView) dialog.findViewById(R.id.listquestion);
		until(() -> quiz.getAdapter() != null);
		assertEquals(17, quiz.getAdapter().getCount());
		assertTrue(text(item(quiz, 0), R.id.txt_question).startsWith("1.(单选题) "));
		// The checkboxes of rows 1, 7, 11, 12 and 13 are tapped and row 16 gets a typed answer
		// before submitting.
		for (int i : new int[] { 1, 7, 11, 12, 13 }) {
			item(quiz, i).findViewById(R.id.cbquestion).performClick();
		}
		((TextView) item(quiz, 16).findViewById(R.id.ed_ask)).setText("1");
		// The main looper is idled so posted work from the text change has run before confirm is
		// tapped.
		shadowOf(Looper.getMainLooper()).idle();
		dialog.findViewById(R.id.btnconfirm).performClick();
		// The wait ends once row 0 carries a txtsymbol view, which only graded rows have; four
		// graded rows are then compared column by column with graded.
		until(() -> quiz.getAdapter().getCount() > 0 && item(quiz, 0).findViewById(R.id.txtsymbol) != null);
		String[][] graded = { { "A", "√", "A" }, { "B", "×", "A" }, { "A/B/C", "√", "A/B/C" }, { "1", "√", "1" } };
		assertEquals(4, quiz.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View row = item(quiz, i);
			assertEquals(graded[i][0], text(row, R.id.txtyouroptions));
			assertEquals(graded[i][1], text(row, R.id.txtsymbol));
			assertEquals(graded[i][2], text(row, R.id.txtright));
		}
		// After closing, the same menu item must load the questions again instead of showing the
		// graded rows.
		dialog.findViewById(R.id.imgclose).performClick();
		menu.performItemClick(null, 0, 0);
		ListView again = (ListView) dialog().findViewById(R.id.listquestion);
		until(() -> again.getAdapter() != null);
		assertTrue(text(item(again, 0), R.id.txt_question).startsWith("1.(单选题) "));
		// left unanswered; the quiz of the next player loads afresh too
		player.onBackPressed();
		PlayVideo next = lessonPlayer();
		((ListView) next.findViewById(R.id.pop_list)).performItemClick(null, 0, 0);
		ListView third = (ListView) dialog().findViewById(R.id.listquestion);
		until(() -> third.getAdapter() != null);
		assertEquals(17, third.getAdapter().getCount());
		assertTrue(text(item(third, 0), R.id.txt_question).startsWith("1.(单选题) "));
		next.onBackPressed();
	}

	/**
	 * J12 owned, J14 and J15: the owner plays past the trial limit; blank text is refused; a note
	 * (with its time point), a question and a comment are stored; the note shows in 查看笔记.
	 */
	@Test
	public void notesQuestionsAndComments() throws Exception {
		own("writer");
		PlayVideo player = lessonPlayer();
		// An owner passes 30 s with the player still STARTED and no buy dialog.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		until(() -> seconds(player) >= 30);
		assertEquals(State.STARTED, media.getState());
		assertEquals(null, dialog());
		ListView menu = (ListView) player.findViewById(R.id.pop_list);
		// Item 1 opens the note dialog; confirming with blank text is refused by toast.
		menu.performItemClick(null, 1, 0);
		dialog().findViewById(R.id.btnconfirm).performClick();
		assertEquals(player.getString(R.string.notnulldata), toast());
		// Items 1, 3 and 4 give note, question and comment; the first dialog is still open from
		// the blank try, so only the later ones are opened. ShadowToast.reset makes each pass wait
		// for its own success toast.
		int[] items = { 1, 3, 4 };
		String[] texts = { "道德准则要点", "什么是GIPS？", "讲得清楚" };
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				menu.performItemClick(null, items[i], 0);
			}
			((TextView) dialog().findViewById(R.id.etcontent)).setText(texts[i]);
			dialog().findViewById(R.id.btnconfirm).performClick();
			until(() -> "提交成功".equals(toast()));
			ShadowToast.reset();
		}
		JSONObject note = info(call("UserWebService.asmx/GetUserNotesByUserAccount", "{\"UserAccount\":\"writer\"}"));
		assertEquals("道德准则要点", note.getString("NoteInfo"));
		// TimePoint is in milliseconds, so 30000 or more shows the note kept the position reached
		// after 30 s.
		assertTrue(note.getInt("TimePoint") >= 30000);
		assertEquals("什么是GIPS？", info(call("UserWebService.asmx/GetUserQandA", "{\"UserAccount\":\"writer\"}"))
				.getString("QuestionInfo"));
		assertEquals("讲得清楚", info(call("UserWebService.asmx/GetUserCommentByUserAccount", "{\"UserAccount\":\"writer\"}"))
				.getString("Content"));
		// Item 2 shows the notes list, which must hold the single note.
		menu.performItemClick(null, 2, 0);
		ListView notes = (ListView) dialog().findViewById(R.id.listnote);
		until(() -> notes.getAdapter() != null);
		assertEquals(1, notes.getAdapter().getCount());
		assertEquals("道德准则要点", text(item(notes, 0), R.id.txtcontent));
		player.onBackPressed();
	}

	/**
	 * J30: 我的笔记 lists the notes page by page; a note replays its lesson from its time point,
	 * refused while the lesson is not owned.
	 */
	@Test
	public void myNotesReplay() throws Exception {
		signIn("reader");
		// Four notes with time points 1000 to 4000 ms are added; the list shows newest first, so
		// after one pull note4 is row 0 and note1 row 3.
		for (int i = 1; i <= 4; i++) {
			call("UserWebService.asmx/AddUserNote", "{\"UserAccount\":\"reader\",\"DetailId\":10001,\"SubjectId\":111,\"Note\":\"note" + i
					+ "\",\"TimePoint\":" + i * 1000 + "}");
		}
		GeRenZhongXinActivity center = start(GeRenZhongXinActivity.class, null);
		((ListView) center.findViewById(R.id.list2)).performItemClick(null, 1, 0);
		My_Note notes = start(My_Note.class, next(center));
		waitRow(notes, 2);
		pull(notes.findViewById(R.id.listask));
		assertEquals("note1", text(waitRow(notes, 3), R.id.txtcontent));
		assertEquals("note4", text(row(notes, 0), R.id.txtcontent));
		assertEquals("note2", text(row(notes, 2), R.id.txtcontent));
		// Position 2 is data row 1 after the header, which is note3 with TimePoint 3000.
		list(notes).performItemClick(null, 2, 0);
		Intent replay = next(notes);
		Cfa_Knowledge_Play lesson = start(Cfa_Knowledge_Play.class, replay);
		until(() -> text(lesson, R.id.txtduration).length() > 0);
		lesson.findViewById(R.id.imgpaly).performClick();
		// The lesson is unowned, so play is refused; after buy the same intent plays.
		assertEquals("该视频不能播放！", toast());
		buy("reader");
		Cfa_Knowledge_Play owned = start(Cfa_Knowledge_Play.class, replay);
		until(() -> text(owned, R.id.txtduration).length() > 0);
		owned.findViewById(R.id.imgpaly).performClick();
		PlayVideo player = play(next(owned));
		// Playback starts at the note's 3000 ms, which the seek bar shows as 3000 / 1000 = 3.
		until(() -> seconds(player) == 3);
		player.onBackPressed();
	}

	/** J31: 我的评论 lists the comments with their lesson titles. */
	@Test
	public void myComments() throws Exception {
		signIn("critic");
		call("UserWebService.asmx/AddUserComment", "{\"UserAccount\":\"critic\",\"DetailId\":10003,\"Content\":\"很有帮助\"}");
		GeRenZhongXinActivity center = start(GeRenZhongXinActivity.class, null);
		((ListView) center.findViewById(R.id.list2)).performItemClick(null, 3, 0);
		My_Note comments = start(My_Note.class, next(center));
		View comment = waitRow(comments, 0);
		assertEquals("很有帮助", text(comment, R.id.txtcontent));
		assertEquals("2.1 GIPS概述", text(comment, R.id.txtdetail));
	}

	/**
	 * A lesson the server does not know, and replies that never come: the pages stay usable and
	 * their waits end; a pull asks again.
	 */
	@Test
	public void failedRepliesEndTheWait() throws Exception {
		// Detail id 99999 is unknown to the server, so an error toast shows and the play button is
		// disabled.
		Cfa_Knowledge_Play unknown = start(Cfa_Knowledge_Play.class, new Intent().putExtra("detailTitle", "?")
				.putExtra("detailId", "99999").putExtra("subjectId", "111"));
		until(() -> toast() != null);
		assertEquals("视频不存在", toast());
		assertFalse(unknown.findViewById(R.id.imgpaly).isEnabled());
		// Port 1 on the local host is used so the following requests fail; each page's progress
		// dialog must still close.
		WebServiceHelper.BASE_URL = "http://127.0.0.1:1/";
		start(Cfa_Knowledge_Play.class, new Intent().putExtra("detailId", "10001").putExtra("subjectId", "111"));
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		start(Cfa_One_Class.class, new Intent().putExtra("classId", "101"));
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		start(Cfa_One_Knowledge.class, new Intent().putExtra("sectionId", "1001").putExtra("subjectId", "111"));
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		Free_Class page = start(Free_Class.class, new Intent().putExtra("categoryId", "1"));
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.listask);
		// The list is put into the refreshing state without scrolling; pull then asks again and
		// the wait ends when refreshing stops.
		list.setRefreshing(false);
		pull(list);
		until(() -> !list.isRefreshing());
	}

	/**
	 * The player resumes where it was when its surface comes back, not at the note's time point;
	 * a source that cannot be played closes it.
	 */
	@Test
	public void playerResumesAndLeavesOnBadSource() throws Exception {
		own("resumer");
		Cfa_Knowledge_Play lesson = start(Cfa_Knowledge_Play.class, new Intent().putExtra("detailTitle", "1.1 道德准则概述")
				.putExtra("detailId", "10001").putExtra("subjectId", "111").putExtra("timePoint", "3000"));
		until(() -> text(lesson, R.id.txtduration).length() > 0);
		lesson.findViewById(R.id.imgpaly).performClick();
		PlayVideo player = play(next(lesson));
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		until(() -> seconds(player) >= 12);
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
		// Destroying and recreating the surface acts like leaving and returning; the main looper
		// is idled before the position is read.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceDestroyed(surface.getHolder());
			c.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(media.getCurrentPositionRaw() >= 12000);
		player.onBackPressed();
		lesson.findViewById(R.id.imgpaly).performClick();
		Intent again = next(lesson);
		// addException makes this source throw IOException when set, and the player must finish.
		ShadowMediaPlayer.addException(source(again), new IOException("unreachable"));
		PlayVideo failed = open(again);
		until(() -> failed.isFinishing());
	}

	/** Course rows bound anew or reused show their own image, text and chapters; a grid's taps and images reach their own cells. */
	@Test
	public void listRowsShowTheirOwnItem() throws Exception {
		Cfa_One_Course course = start(Cfa_One_Course.class, new Intent().putExtra("categoryId", "1"));
		View free = waitRow(course, 0);
		// The second row's image has loaded once its background bitmap is 160 px wide.
		until(() -> width(row(course, 1).findViewById(R.id.imgcfa)) == 160);
		ListView lv = list(course);
		// Reusing the first row's view for row 1 must still show the introduction.
		View reused = lv.getAdapter().getView(1 + lv.getHeaderViewsCount(), free, lv);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.cfaintroduction).getVisibility());
		List<String> sent = new ArrayList<>();
		// The handler records what and arg1 of each message, so the test sees exactly what the
		// adapters send.
		Handler h = new Handler(Looper.getMainLooper(), m -> sent.add(m.what + ":" + m.arg1));
		List<ImageAndText> items = Arrays.asList(new ImageAndText(null, "A", "1", "", "7", "2", "", null, null),
				new ImageAndText(null, "B", "1", "", "8", "-1", "", null, null));
		ImageAndTextListAdapter subjects = new ImageAndTextListAdapter(course, items,
				(PullToRefreshListView) course.findViewById(R.id.listask), 3, h);
		// The row built for item A is reused for item B, whose chapter text must end up empty.
		View subject = subjects.getView(1, subjects.getView(0, null, lv), lv);
		assertEquals("", text(subject, R.id.chaptersnum));
		subject.findViewById(R.id.linchapters).performClick();
		GridView grid = new GridView(course);
		ImageAndTextListAdapter cells = new ImageAndTextListAdapter(course, items, grid, 5, h);
		cells.getView(1, cells.getView(0, null, grid), grid).findViewById(R.id.imgV).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After both taps only 100:1 was sent: the subject row's chapter tap sends nothing for
		// item B, and the grid cell reused for item 1 reports 1.
		assertEquals(Arrays.asList("100:1"), sent);
		grid.setAdapter(new PrepareImageAndTextListAdapter(course,
				Arrays.asList(new ImageAndText(base + "static/img/pic.png", "", null, null, null)), grid, 0, h));
		// Measuring and laying out the grid at 480x800 makes it create its child, whose loaded
		// image must be 120 px wide.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		until(() -> width(grid.getChildAt(0).findViewById(R.id.imgnews)) == 120);
	}

	/** The width of the picture a view shows as its background, or 0 for none. */
	static int width(View v) {
		Drawable d = v.getBackground();
		// Only a BitmapDrawable background counts; any other background gives 0 like none.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** A second fetch on the same subject or class data: sections move from the dialog to the list, and fewer rows replace more. */
	@Test
	public void sectionsAndClassesFetchedAgain() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView pull = new PullToRefreshListView(a);
		CommonClass[] c = new CommonClass[1];
		int[] picked = { -1 };
		// The handler feeds what 10 back into getSectionsInfo and records arg1 of what 130; the
		// one-element arrays let the lambda reach c and picked.
		c[0] = new CommonClass(a, new Handler(Looper.getMainLooper(), m -> {
			if (m.what == 10) {
				c[0].getSectionsInfo(m.obj.toString());
			} else if (m.what == 130) {
				picked[0] = m.arg1;
			}
			return true;
		}), pull);
		// The first fetch with 0 shows the dialog; the second with 1 fills the pull list instead,
		// and clicking position 2 must report 1.
		c[0].startSectionsThread("111", 0);
		until(() -> dialog() != null);
		c[0].startSectionsThread("111", 1);
		pull.getRefreshableView().performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, picked[0]);
		CommonClass classes = new CommonClass(a);
		// A longer reply followed by a shorter one must leave only the shorter reply's single row,
		// not a mix of both.
		classes.getClassInfo(call("ProductWebService.asmx/GetSubjectProductsByClassId", "{\"classId\":\"101\"}"), 3);
		classes.getClassInfo(call("ProductWebService.asmx/GetSubjectProductsByClassId", "{\"classId\":\"201\"}"), 3);
		assertEquals(1, classes.listData.size());
		assertEquals("权益投资", classes.listData.get(0).getText1());
	}

	/** The app's own dialog showing last (progress dialogs aside). */
	static Dialog dialog() {
		Dialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only CustomDialog instances still showing count, and the last in shown order wins,
			// so progress dialogs are passed over.
			last = d instanceof CustomDialog && d.isShowing() ? d : last;
		}
		return last;
	}

	static View item(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Registers and signs in the account, and buys subject 111 (L1-SUB-01) for it, paid through the billing stand-in. */
	static void own(String account) throws Exception {
		signIn(account);
		buy(account);
	}

	static void buy(String account) throws Exception {
		// An order for product L1-SUB-01 is created and paid through MobileSecurePayer with the
		// paid flag on; the handler stores the message object, and its text must begin with
		// resultStatus={9000}.
		String order = info(call("OrderWebService.asmx/AddOrderInfo", "{\"UserAccount\":\"" + account
				+ "\",\"ProductList\":[{\"ProductNumber\":\"L1-SUB-01\"}]}")).getString("OrderNumber");
		final Object[] result = new Object[1];
		MobileSecurePayer.setPaid(true);
		new MobileSecurePayer().pay("out_trade_no=\"" + order + "\"&total_fee=\"1980.0\"&notify_url=\"" + base + "alipay/notify\"&sign=\"\"",
				new Handler(Looper.getMainLooper(), m -> (result[0] = m.obj) != null), 1, RuntimeEnvironment.getApplication());
		until(() -> result[0] != null);
		assertTrue(result[0].toString().startsWith("resultStatus={9000}"));
	}

	/** Lesson 10001 (subject 111) opened from its detail page and playing. */
	static PlayVideo lessonPlayer() throws Exception {
		Cfa_Knowledge_Play lesson = start(Cfa_Knowledge_Play.class, new Intent().putExtra("detailTitle", "1.1 道德准则概述")
				.putExtra("detailId", "10001").putExtra("subjectId", "111"));
		until(() -> text(lesson, R.id.txtduration).length() > 0);
		lesson.findViewById(R.id.imgpaly).performClick();
		return play(next(lesson));
	}

	/** The user presses the right key n times on a seek bar of the player (a 20th of its range each). */
	static void press(Activity a, int id, int n) {
		for (int i = 0; i < n; i++) {
			// Each press goes straight to the view's onKeyDown, with no focus or dispatch
			// involved.
			a.findViewById(id).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	}

	/** Starts the player for the intent as the device would: the media, the bound service and the surface. */
	static PlayVideo play(Intent intent) throws Exception {
		// The source is registered with a 60000 ms duration and no preparation delay before the
		// player opens, so its media can be prepared.
		ShadowMediaPlayer.addMediaInfo(source(intent), new MediaInfo(60000, 0));
		PlayVideo player = open(intent);
		// The wait ends once the seek bar is enabled.
		until(() -> player.findViewById(R.id.mediacontroller_seekbar).isEnabled());
		return player;
	}

	static DataSource source(Intent intent) throws Exception {
		// videoUrl is carried Base64-encoded; decoding it as UTF-8 gives the key that
		// ShadowMediaPlayer media info and exceptions are registered under.
		return DataSource.toDataSource(new String(Base64.decode(intent.getStringExtra("videoUrl"), Base64.DEFAULT), "UTF-8"));
	}

	/** The player started with the bound service and the surface, its media left to the caller. */
	static PlayVideo open(Intent intent) throws Exception {
		// The create listener keeps the shadow of each new media player, so media is always the
		// newest one.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> media = shadow);
		Application app = RuntimeEnvironment.getApplication();
		// The player's bindService is answered with MediaService's binder for this intent.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class),
				Robolectric.setupService(MediaService.class).onBind(intent));
		PlayVideo player = start(PlayVideo.class, intent);
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
		// surfaceCreated is fired by hand on each registered callback so the player can attach its
		// display.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		return player;
	}

	/** The played time the player shows, in seconds. */
	static int seconds(PlayVideo player) {
		// Progress is in milliseconds and integer division drops the rest: 30500 gives 30.
		return ((SeekBar) player.findViewById(R.id.mediacontroller_seekbar)).getProgress() / 1000;
	}
}
