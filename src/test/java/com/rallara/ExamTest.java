/*
 * Drives the exam and study screens under Robolectric against the local server that ServerHost
 * supplies, checking what each screen lists, accepts and grades. Small static helpers hide the
 * pull-to-refresh wrapping, so every test counts, builds and taps data rows from index 0 and can
 * compare adapter objects to tell when a reload has replaced the list. Tests share static state:
 * ShouYeActivity's screen size is reset before each test, and WebServiceHelper.BASE_URL is
 * switched to OFFLINE to force network failures and set back to base before anything must succeed
 * again. Timed papers are steered by writing the private field longTime through reflection, which
 * ties those tests to that field's name.
 */
package com.rallara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.activity.BaseFragment;
import com.rallara.activity.Cfa_One;
import com.rallara.activity.Daliy_Topic;
import com.rallara.activity.MyWrongQuestion;
import com.rallara.activity.MyWrongQuestionContent;
import com.rallara.activity.My_Answer;
import com.rallara.activity.PlayVideo;
import com.rallara.activity.PrepareContent;
import com.rallara.activity.Prepare_Data;
import com.rallara.activity.RallaRa_threeeach;
import com.rallara.activity.ShouYeActivity;
import com.rallara.activity.Simulate_Exam_Test;
import com.rallara.adapter.CommonAdapter;
import com.rallara.thread.WebServiceHelper;
import com.rallara.thread.WebServiceOt;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Exam and study jobs J21-J24, J29, J32, J33 against the replacement server. */
public class ExamTest extends ServerHost {

	/**
	 * Every test starts with the same static screen size on ShouYeActivity, 480 by 800, whether or
	 * not the home screen is ever launched.
	 */
	@Before
	public void metrics() {
		ShouYeActivity.metrics = new int[] { 480, 800, 0, 0 };
		ShouYeActivity.widthP = 480;
	}

	/** A server address nothing listens on, and the app's toast for a request that can't reach it. */
	static final String OFFLINE = "http://127.0.0.1:1/";
	static final String NO_NETWORK = "网络不可用，请检查网络设置";

	/** The list's own adapter, without the pull-to-refresh header and footer. */
	static Adapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Unwrapping lets indices count data rows only. It also lets a test keep the returned
		// object and later detect a reload, because a new adapter compares unequal by identity.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(ListView lv) {
		// Gives 0 while the list has no adapter yet, so a wait can poll before the first page has
		// arrived.
		return rows(lv) == null ? 0 : rows(lv).getCount();
	}

	static View row(ListView lv, int i) {
		// Builds a fresh row view from the adapter's current data, not the view on screen. Clicks
		// and text set on it reach whatever listeners the adapter attaches while building it.
		return rows(lv).getView(i, null, lv);
	}

	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// Any other view type under the id fails with a ClassCastException.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	static void tap(ListView lv, int i) {
		// ListView positions count header views, so the header count is added to make i = 0 the
		// first data row; with one pull header, i = 2 becomes position 3.
		lv.performItemClick(null, lv.getHeaderViewsCount() + i, 0);
	}

	static void waitRows(ListView lv, int n) throws Exception {
		// Waits for exactly n rows, so a page that overshoots keeps the wait going until the test
		// fails.
		until(() -> count(lv) == n);
	}

	/** Presses the answer box of a question row (single or multiple choice). */
	static void choose(ListView lv, int i) {
		row(lv, i).findViewById(R.id.cbquestion).performClick();
		// Draining the main looper runs whatever the click posted before the next assertion reads
		// the row.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A question of the day as Daliy_Topic opens it. */
	static Simulate_Exam_Test daily(String id, String title, String time) {
		// Carries the same extras a daily row sends; position 0 is the value the daily list uses.
		return start(Simulate_Exam_Test.class, new Intent().putExtra("id", id).putExtra("title", title).putExtra("position", 0)
				.putExtra("time", time));
	}

	/** Submits the answers and waits for the graded rows that replace the questions. */
	static void submit(Activity exam, ListView lv, int graded) throws Exception {
		// The question adapter is kept so the wait needs a new adapter as well as the count.
		// Otherwise a question list that already has that many rows would end the wait before
		// grading.
		Adapter questions = rows(lv);
		exam.findViewById(R.id.btnSubmit).performClick();
		until(() -> rows(lv) != questions && count(lv) == graded);
	}

	@Test
	public void threeEachOpensDailyWeeklyMonthly() throws Exception {
		// The category screen's tabs hold intents; each test reads the current tab's intent and
		// starts that activity itself.
		Cfa_One cfa = start(Cfa_One.class, new Intent().putExtra("categoryId", "1"));
		cfa.getTabHost().setCurrentTab(1);
		Intent tab = shadowOf(shadowOf(cfa.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		RallaRa_threeeach three = start(RallaRa_threeeach.class, tab);
		ListView kinds = list(three, R.id.listquestion);
		// The three rows are the daily, weekly and monthly kinds, in that order.
		waitRows(kinds, 3);
		assertEquals("复利终值", text(row(kinds, 0), R.id.txtthreecontent));
		assertEquals("第四周：财务报表分析", text(row(kinds, 1), R.id.txtthreecontent));
		assertEquals("四月月度测试", text(row(kinds, 2), R.id.txtthreecontent));

		// daily questions page by pull-up; one opens the exam screen
		tap(kinds, 0);
		Daliy_Topic daily = start(Daliy_Topic.class, next(three));
		ListView lv = list(daily, R.id.listquestion);
		waitRows(lv, 3);
		// The first page has 3 daily questions, and one pull-up brings a fourth. A second pull
		// finds nothing new, and the app answers with its toast.
		pull(daily.findViewById(R.id.listquestion));
		waitRows(lv, 4);
		assertEquals("实际利率的计算", text(row(lv, 3), R.id.txtthreecontent));
		pull(daily.findViewById(R.id.listquestion));
		until(() -> "已经是最新数据了".equals(toast()));
		tap(lv, 0);
		Simulate_Exam_Test exam = start(Simulate_Exam_Test.class, next(daily));
		until(() -> text(exam, R.id.txttotalquestion).equals("共有1题"));
		assertEquals("每日一题", text(exam, R.id.tv_title));
		assertEquals("复利终值", text(exam, R.id.txtdaliytitle));

		// a weekly lecture plays in full: no trial limit, no menu
		tap(kinds, 1);
		Daliy_Topic weekly = start(Daliy_Topic.class, next(three));
		ListView weeks = list(weekly, R.id.listquestion);
		waitRows(weeks, 3);
		tap(weeks, 0);
		Intent play = next(weekly);
		assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
		assertEquals(2, play.getIntExtra("three", 0));
		assertEquals("false", play.getStringExtra("EnableViewVideo"));
		assertEquals("第四周：财务报表分析", play.getStringExtra("title"));
	}

	@Test
	public void simulatedExamNeedsLoginAndPurchase() throws Exception {
		Cfa_One cfa = start(Cfa_One.class, new Intent().putExtra("categoryId", "1"));
		TabHost tabs = cfa.getTabHost();
		// With no stored user, asking for tab 3 leaves the tab host on tab 0 and raises the login
		// dialog instead.
		tabs.setCurrentTab(3);
		assertEquals(0, tabs.getCurrentTab());
		assertEquals("您好,是否现在去登录?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtcontent));

		// Once a user is stored, the same tab switch goes through.
		storeUser("demo", 0);
		tabs.setCurrentTab(3);
		BaseFragment exams = start(BaseFragment.class, shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		ViewPager pager = (ViewPager) exams.findViewById(R.id.vPager);
		// The pager's adapter and the page fragment's view both appear later, so each is polled
		// before use.
		until(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("道德与职业标准", pager.getAdapter().getPageTitle(0));
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		until(() -> page.getView() != null && ((GridView) page.getView().findViewById(R.id.gridView)).getCount() == 1);
		GridView grid = (GridView) page.getView().findViewById(R.id.gridView);
		View paper = grid.getAdapter().getView(0, null, grid);
		assertEquals("道德与职业标准模拟测试一", text(paper, R.id.txtcontent));
		assertTrue(text(paper, R.id.txttest).endsWith("人"));
		// The paper's image is the entry point. Without a purchase only the toast appears, and no
		// activity is started.
		paper.findViewById(R.id.imgV).performClick();
		until(() -> "该试卷只有购买该课程之后才能测试！".equals(toast()));
		assertNull(shadowOf(exams).getNextStartedActivity());
	}

	/** Paper 1 as Simulate_Topic_Fragment opens it for an owner of subject 111. */
	static ActivityController<Simulate_Exam_Test> paper1() {
		// Built through a controller so tests can move it through its lifecycle; subject 111 is
		// the subject whose owner the existing comment names.
		return Robolectric.buildActivity(Simulate_Exam_Test.class, new Intent().putExtra("subjectTitle", "道德与职业标准")
				.putExtra("testId", "1").putExtra("simulationTestId", 1).putExtra("testTitle", "道德与职业标准模拟测试一")).setup();
	}

	static void graded(View row, String title, String yours, String mark, String right) {
		// The full title doubles as the failure message, so a mismatch shows what the row held.
		assertTrue(text(row, R.id.txtquestiontitle), text(row, R.id.txtquestiontitle).startsWith(title));
		assertEquals(yours, text(row, R.id.txtyouroptions));
		assertEquals(mark, text(row, R.id.txtsymbol));
		assertEquals(right, text(row, R.id.txtright));
	}

	@Test
	public void paperIsAnsweredPageByPageAndGraded() throws Exception {
		storeUser("demo", 0);
		ActivityController<Simulate_Exam_Test> c = paper1();
		Simulate_Exam_Test exam = c.get();
		ListView lv = list(exam, R.id.listask);
		// The first page has 15 list rows although the paper holds 6 questions, because questions
		// and their choices share the list. The timer may already have ticked, so 01:00:00 and any
		// 59:5x both pass.
		waitRows(lv, 15);
		assertEquals("共有6题", text(exam, R.id.txttotalquestion));
		until(() -> text(exam, R.id.txttime).matches("01:00:00|59:5\\d"));
		// Submitting with nothing answered is refused with a toast, and the submit bar lin stays
		// visible.
		exam.findViewById(R.id.btnSubmit).performClick();
		until(() -> "您还没有答题，请先答题".equals(toast()));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.lin).getVisibility());

		// The second page brings the list to 27 rows and ends with the fill-in question 6 at row
		// 25; by then the loading dialog must be gone. A third pull has nothing left to load.
		pull(exam.findViewById(R.id.listask));
		waitRows(lv, 27);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(text(row(lv, 25), R.id.txt_question).startsWith("6.(填空题) CFA协会"));
		pull(exam.findViewById(R.id.listask));
		until(() -> "没有更多数据了".equals(toast()));
		// Four choice boxes are pressed and row 26's blank gets 7; draining the looper delivers
		// the text change before submitting.
		choose(lv, 2);
		choose(lv, 11);
		choose(lv, 13);
		choose(lv, 16);
		((EditText) row(lv, 26).findViewById(R.id.ed_ask)).setText("7");
		shadowOf(Looper.getMainLooper()).idle();
		// Grading shows 3 rows first; one pull brings all 6.
		submit(exam, lv, 3);
		pull(exam.findViewById(R.id.listask));
		waitRows(lv, 6);
		graded(row(lv, 0), "1.(单选题) 根据CFA", "B", "√", "B");
		assertEquals("保持独立性和客观性", text(row(lv, 0), R.id.youroptionscontent));
		// Question 2 was left unanswered, so your answer is empty and the mark is ×.
		graded(row(lv, 1), "2.(单选题) 如图所示", "", "×", "B");
		graded(row(lv, 2), "3.(多选题) 下列哪些行为", "A/C", "√", "A/C");
		assertEquals("利用重大非公开信息交易与抄袭均违反标准。", text(row(lv, 2), R.id.txtanswer));
		graded(row(lv, 3), "4.(单选题) 会员发现", "A", "×", "B");
		graded(row(lv, 5), "6.(填空题) CFA协会", "7", "√", "7");
		// the clock of the paper handed in runs out: nothing is sent again
		Field left = Simulate_Exam_Test.class.getDeclaredField("longTime");
		left.setAccessible(true);
		left.setInt(exam, 1000);
		until(() -> text(exam, R.id.txttime).equals("00:00"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		c.pause();
	}

	@Test
	public void timedPaperSubmitsAtZero() throws Exception {
		storeUser("demo", 0);
		// Position 2 opens the monthly list, whose second row is a 30-minute paper.
		Daliy_Topic monthly = start(Daliy_Topic.class, new Intent().putExtra("position", 2).putExtra("categoryId", "1").putExtra("title", "每月一测"));
		ListView months = list(monthly, R.id.listquestion);
		waitRows(months, 2);
		tap(months, 1);
		ActivityController<Simulate_Exam_Test> c = Robolectric.buildActivity(Simulate_Exam_Test.class, next(monthly)).setup();
		Simulate_Exam_Test exam = c.get();
		ListView lv = list(exam, R.id.listask);
		waitRows(lv, 15);
		assertEquals("三月月度测试", text(exam, R.id.tv_title));
		until(() -> text(exam, R.id.txttime).matches("30:00|29:5\\d"));
		choose(lv, 1);
		// After one answer the clock is cut to 1 s. At zero the app submits by itself, replacing
		// the questions with 3 graded rows.
		Adapter questions = rows(lv);
		// the clock runs on: 1 s left
		Field left = Simulate_Exam_Test.class.getDeclaredField("longTime");
		left.setAccessible(true);
		left.setInt(exam, 1000);
		until(() -> rows(lv) != questions && count(lv) == 3);
		graded(row(lv, 0), "1.(单选题) 标准差", "A", "√", "A");
		// Question 3 was never answered, so it shows empty and is marked wrong against A/B/C.
		graded(row(lv, 2), "3.(多选题) 下列属于", "", "×", "A/B/C");
		c.pause();
	}

	@Test
	public void visitorMustLogInToSubmit() throws Exception {
		// No user is stored. Submitting shows the login dialog and keeps both the bar and the 5
		// question rows.
		Simulate_Exam_Test exam = daily("2", "货币市场工具", "2024-03-02");
		ListView lv = list(exam, R.id.listask);
		waitRows(lv, 5);
		choose(lv, 2);
		exam.findViewById(R.id.btnSubmit).performClick();
		assertEquals("您好,是否现在去登录?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtcontent));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.lin).getVisibility());
		assertEquals(5, count(lv));
	}

	@Test
	public void preparationMaterialPagesAndOpens() throws Exception {
		storeUser("demo", 0);
		Cfa_One cfa = start(Cfa_One.class, new Intent().putExtra("categoryId", "1"));
		cfa.getTabHost().setCurrentTab(2);
		Prepare_Data prep = start(Prepare_Data.class, shadowOf(shadowOf(cfa.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		ListView lv = list(prep, R.id.listquestion);
		waitRows(lv, 3);
		// The refreshed list is a new adapter with 4 rows; the new row lands at index 3 and the
		// first row is unchanged.
		Adapter first = rows(lv);
		pull(prep.findViewById(R.id.listquestion));
		until(() -> rows(lv) != first);
		assertEquals(4, count(lv));
		assertEquals("考前冲刺建议", text(row(lv, 0), R.id.item_title));
		assertEquals("一级考试大纲解读", text(row(lv, 3), R.id.item_title));
		pull(prep.findViewById(R.id.listquestion));
		until(() -> "已经是最新数据了".equals(toast()));

		tap(lv, 3);
		PrepareContent content = start(PrepareContent.class, next(prep));
		ListView paras = list(content, R.id.listask);
		waitRows(paras, 2);
		assertEquals("一级考试大纲解读", text(content, R.id.txtdaliytitle));
		assertEquals("2024-02-01", text(content, R.id.txtdaliytime));
		assertEquals("建议先通读教材，再集中做题。", text(row(paras, 1), R.id.txtcontent));
		// The first paragraph's image shows once it has loaded, and a text-only paragraph keeps
		// its image GONE.
		until(() -> row(paras, 0).findViewById(R.id.imgnews).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(paras, 1).findViewById(R.id.imgnews).getVisibility());
	}

	@Test
	public void errorBookShowsWrongAnswer() throws Exception {
		storeUser("demo", 0);
		// Choice B on this question is wrong. The answer is the user's single graded row, and it
		// puts the question in the error book.
		Simulate_Exam_Test exam = daily("1", "实际利率的计算", "2024-03-01");
		ListView lv = list(exam, R.id.listask);
		waitRows(lv, 5);
		choose(lv, 2);
		submit(exam, lv, 1);

		MyWrongQuestion book = start(MyWrongQuestion.class, null);
		ListView wrong = list(book, R.id.listquestion);
		until(() -> count(wrong) > 0);
		// The book's row joins the paper title and the question text with an ideographic space,
		// U+3000.
		assertTrue(text(row(wrong, 0), R.id.txtquestiontitle).startsWith("实际利率的计算\u3000一年期国债"));
		tap(wrong, 0);
		MyWrongQuestionContent content = start(MyWrongQuestionContent.class, next(book));
		ListView one = list(content, R.id.listwrong);
		waitRows(one, 1);
		graded(row(one, 0), "1.(单选题) 一年期国债", "B", "×", "A");
		assertEquals("2%", text(row(one, 0), R.id.youroptionscontent));
		assertEquals("1%", text(row(one, 0), R.id.rightoptionscontent));
		assertEquals("实际利率约等于名义利率减通胀率。", text(row(one, 0), R.id.txtanswer));
	}

	@Test
	public void myQuestionsShowAnswersOrNone() throws Exception {
		storeUser("demo", 0);
		// an unanswered question, as the player's 答疑 sends it
		HashMap<String, Object> ask = new HashMap<String, Object>();
		ask.put("UserAccount", "demo");
		ask.put("DetailId", 10001);
		ask.put("QuesInfo", "讲义在哪里下载？");
		final int[] sent = new int[1];
		new WebServiceOt(new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				sent[0] = msg.what;
			}
		}, ask, "userAccount_detailId_quesInfo", "UserWebService.asmx/AddUserQandA", null);
		until(() -> sent[0] == 10);

		My_Answer mine = start(My_Answer.class, null);
		ListView lv = list(mine, R.id.listask);
		// The new question comes first, with the placeholder in place of an answer; the next row
		// is already answered.
		waitRows(lv, 3);
		assertEquals("讲义在哪里下载？", text(row(lv, 0), R.id.txtask));
		assertEquals("暂无", text(row(lv, 0), R.id.txtanswer));
		assertEquals("是的，需要每年提交职业行为声明。", text(row(lv, 1), R.id.txtanswer));
		pull(mine.findViewById(R.id.listask));
		waitRows(lv, 5);
		pull(mine.findViewById(R.id.listask));
		until(() -> "已经是最新数据了".equals(toast()));
	}

	@Test
	public void questionHallNeedsNoLogin() throws Exception {
		// The home screen's cjwt button opens My_Answer as the question hall, and no user is
		// stored.
		ShouYeActivity home = start(ShouYeActivity.class, null);
		home.findViewById(R.id.cjwt).performClick();
		My_Answer hall = start(My_Answer.class, next(home));
		assertEquals(hall.getString(R.string.answerhall), text(hall, R.id.tv_title));
		ListView lv = list(hall, R.id.listask);
		waitRows(lv, 3);
		assertEquals("会员需要每年提交声明吗？", text(row(lv, 0), R.id.txtask));
		assertEquals("是的，需要每年提交职业行为声明。", text(row(lv, 0), R.id.txtanswer));
		pull(hall.findViewById(R.id.listask));
		until(() -> count(lv) > 3);
		assertEquals("道德准则和职业行为标准有什么区别？", text(row(lv, 3), R.id.txtask));
	}

	@Test
	public void refusedAnswersCanBeSentAgain() throws Exception {
		storeUser("demo", 0);
		Simulate_Exam_Test exam = daily("4", "复利终值", "2024-03-04");
		ListView lv = list(exam, R.id.listask);
		waitRows(lv, 2);
		// Typing then clearing the blank must leave it unanswered. Submitting then changes
		// nothing: the bar stays and no dialog shows.
		EditText blank = (EditText) row(lv, 1).findViewById(R.id.ed_ask);
		blank.setText("121");
		blank.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		exam.findViewById(R.id.btnSubmit).performClick();
		until(() -> exam.findViewById(R.id.lin).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		blank.setText("121");
		shadowOf(Looper.getMainLooper()).idle();
		// sent while the server can't be reached: the bar comes back to send them again
		WebServiceHelper.BASE_URL = OFFLINE;
		exam.findViewById(R.id.btnSubmit).performClick();
		until(() -> NO_NETWORK.equals(toast()));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.lin).getVisibility());
		WebServiceHelper.BASE_URL = base;
		submit(exam, lv, 1);
		graded(row(lv, 0), "1.(填空题) 年利率10%", "121", "√", "121");
	}

	@Test
	public void leavingAndReturningKeepsTheClock() throws Exception {
		storeUser("demo", 0);
		ActivityController<Simulate_Exam_Test> timed = paper1();
		waitRows(list(timed.get(), R.id.listask), 15);
		until(() -> text(timed.get(), R.id.txttime).matches("01:00:00|59:5\\d"));
		// An untimed daily exam runs beside the timed paper; both go through pause, stop, start
		// and resume before the clocks are read.
		ActivityController<Simulate_Exam_Test> untimed = Robolectric.buildActivity(Simulate_Exam_Test.class, new Intent()
				.putExtra("id", "1").putExtra("title", "实际利率的计算").putExtra("position", 0).putExtra("time", "2024-03-01")).setup();
		ListView lv = list(untimed.get(), R.id.listask);
		waitRows(lv, 5);
		choose(lv, 2);
		Adapter questions = rows(lv);
		Field left = Simulate_Exam_Test.class.getDeclaredField("longTime");
		left.setAccessible(true);
		timed.pause().stop().start().resume();
		untimed.pause().stop().start().resume();
		int from = left.getInt(timed.get());
		// Real time passes here while the main looper is drained every 20 ms, so ticks posted to
		// it during these 3.5 s get to run.
		for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the timed paper counts one second a second; the untimed one is not handed in unasked
		assertTrue(from - left.getInt(timed.get()) <= 4000);
		assertSame(questions, rows(lv));
		assertEquals(View.VISIBLE, untimed.get().findViewById(R.id.lin).getVisibility());
		timed.pause();
		untimed.pause();
	}

	@Test
	public void reusedFillInRowAnswersItsOwnQuestion() throws Exception {
		final ArrayList<String> answered = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				answered.add(msg.getData().getString("questionId"));
			}
		};
		HashMap<Integer, String[]> blanks = new HashMap<Integer, String[]>();
		// Each entry's fourth string is the question id the adapter reports, here 6 for row 0 and
		// 10 for row 1; the constructor's 8 is passed as it stands.
		blanks.put(0, new String[] { "", "", "2", "6" });
		blanks.put(1, new String[] { "", "", "2", "10" });
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(a);
		CommonAdapter ada = new CommonAdapter(a, blanks, 8, handler, lv);
		// row 0's view scrolls out and comes back as row 1
		View v = ada.getView(1, ada.getView(0, null, lv), lv);
		((EditText) v.findViewById(R.id.ed_ask)).setText("121");
		shadowOf(Looper.getMainLooper()).idle();
		// Text typed into a view reused from row 0 must report row 1's id, 10, and only that id,
		// not 6.
		assertEquals(Arrays.asList("10"), answered);
	}

	@Test
	public void rebuiltExamPageLoadsItsPapers() throws Exception {
		storeUser("demo", 0);
		ActivityController<BaseFragment> c = Robolectric.buildActivity(BaseFragment.class, new Intent().putExtra("categoryId", "1")).setup();
		// The page fragment is found by the tag that FragmentPagerAdapter gives page 0 of the
		// pager.
		String tag = "android:switcher:" + R.id.vPager + ":0";
		until(() -> c.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
		// the system rebuilds the screen while the server can't be reached; the page offers a retry
		WebServiceHelper.BASE_URL = OFFLINE;
		// Rebuilt while offline, the restored page must show btnrefresh. The server is back before
		// the retry, which has to load the one paper.
		c.recreate();
		Fragment page = c.get().getSupportFragmentManager().findFragmentByTag(tag);
		until(() -> page.getView() != null && page.getView().findViewById(R.id.btnrefresh).getVisibility() == View.VISIBLE);
		WebServiceHelper.BASE_URL = base;
		page.getView().findViewById(R.id.btnrefresh).performClick();
		until(() -> ((GridView) page.getView().findViewById(R.id.gridView)).getCount() == 1);
	}

	@Test
	public void failedLoadsEndQuietly() throws Exception {
		WebServiceHelper.BASE_URL = OFFLINE;
		// A failed load ends with the network toast, and the loading dialog is closed.
		start(MyWrongQuestionContent.class, new Intent().putExtra("id", "1").putExtra("title", "实际利率的计算"));
		until(() -> NO_NETWORK.equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Back while a paper loads; its request fails only after the screen is gone
		Socket pending;
		// Port 0 picks a free port. accept() returns once the paper's request has connected, which
		// happens while the activity is being torn down, so the request is still open after
		// destroy.
		try (ServerSocket silent = new ServerSocket(0)) {
			WebServiceHelper.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			Robolectric.buildActivity(Simulate_Exam_Test.class, new Intent().putExtra("id", "1").putExtra("title", "实际利率的计算")
					.putExtra("position", 0)).setup().pause().stop().destroy();
			pending = silent.accept();
		}
		// Closing the accepted socket makes that request fail only now, after destroy. Draining
		// the looper for 1.5 s lets the failure arrive, and the test passes if nothing throws.
		pending.close();
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A list opened and pulled while the server can't be reached ends its pull; with the server back a pull shows page 1. */
	static void pullAgain(Activity a, int id, int rows) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(id);
		// The screen's first load fails. Toasts are reset so every later wait needs a fresh toast,
		// and the first refresh is ended so a pull can start.
		until(() -> NO_NETWORK.equals(toast()));
		ShadowToast.reset();
		v.setRefreshing(false);
		pull(v);
		until(() -> NO_NETWORK.equals(toast()));
		// The offline pull must end its refresh instead of spinning.
		assertFalse(v.isRefreshing());
		// With base restored a pull loads the first page. OFFLINE is set again so the next screen
		// starts unreachable.
		WebServiceHelper.BASE_URL = base;
		pull(v);
		waitRows(list(a, id), rows);
		WebServiceHelper.BASE_URL = OFFLINE;
		ShadowToast.reset();
	}

	@Test
	public void failedPagesAreAskedForAgain() throws Exception {
		// User book answers question 7 with B, so the error book has exactly one row for the first
		// check.
		signIn("book");
		call("SimulationTestsWebService.asmx/AddQuestionOfDayTestPaperAnswerInfo", "{\"testPaperAnswer\":{\"Id_Relation\":1,"
				+ "\"TestPaperId\":2,\"UserAccount\":\"book\",\"QuestionList\":[{\"Id\":7,\"UserAnswer\":\"B\"}]}}");
		WebServiceHelper.BASE_URL = OFFLINE;
		pullAgain(start(MyWrongQuestion.class, null), R.id.listquestion, 1);
		pullAgain(start(My_Answer.class, new Intent().putExtra("position", 1)), R.id.listask, 3);
		pullAgain(start(Daliy_Topic.class, new Intent().putExtra("position", 0).putExtra("categoryId", "1").putExtra("title", "每日一题")),
				R.id.listquestion, 3);
		pullAgain(start(Prepare_Data.class, new Intent().putExtra("categoryId", "1")), R.id.listquestion, 3);
		pullAgain(daily("1", "实际利率的计算", "2024-03-01"), R.id.listask, 5);
	}
}
