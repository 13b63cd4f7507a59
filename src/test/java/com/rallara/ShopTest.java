/*
 * Exercises the cart, order submission, payment and order screens against the test server.
 * Products enter the local cart through the course and class screens, the cart hands its count and
 * total to OrderCollect, and submit makes the two taps that first load the payment config and then
 * pay, ending on Buy_Success. The payment outcome is set through MobileSecurePayer.setPaid and the
 * payment app's presence through installPay, while orders can also be made or settled on the
 * server with call. Results are checked on screen, in the local cart table and in the server's
 * order record.
 */
package com.rallara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.android.appDemo4.MobileSecurePayer;
import com.alipay.android.appDemo4.PartnerConfig;
import com.alipay.android.appDemo4.UsedMobileSecurePayHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.activity.Buy_Success;
import com.rallara.activity.Cfa_One_Class;
import com.rallara.activity.Cfa_One_Course;
import com.rallara.activity.Cfa_One_Knowledge;
import com.rallara.activity.Cfa_One_Knowledge_Content;
import com.rallara.activity.CommonClass;
import com.rallara.activity.MyOrderFragment;
import com.rallara.activity.My_Order_Fragment;
import com.rallara.activity.OrderCollect;
import com.rallara.activity.OrderDetailFragment;
import com.rallara.activity.ShoppingCar;
import com.rallara.activity.ShouYeActivity;
import com.rallara.db.DBManager;
import com.rallara.thread.WebServiceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** J16-J19: cart, order and payment, my orders, order detail. */
public class ShopTest extends ServerHost {

	@Before
	public void shop() {
		// Cfa_One_Course.videoUrl is static and survives between tests, so it is cleared here.
		ShouYeActivity.metrics = new int[] { 480, 800, 0, 0 };
		Cfa_One_Course.videoUrl = null;
	}

	@After
	public void unpaid() {
		// Several tests set a successful payment, so it is reset after each one.
		MobileSecurePayer.setPaid(false);
	}

	/** An unpaid order of the signed-in account for one product; returns its number. */
	static String order(String account, String productNumber) throws Exception {
		// Posts the order straight to the server with fixed contact details; callers run signIn
		// first so the account exists there.
		String reply = call("OrderWebService.asmx/AddOrderInfo", "{\"orderInfo\":{\"UserAccount\":\"" + account
				+ "\",\"UserName\":\"Li\",\"ConnectPhone\":\"13800138000\",\"InvoiceTitle\":\"ACME\",\"ProductList\":[{\"ProductNumber\":\""
				+ productNumber + "\"}]}}");
		return info(reply).getString("OrderNumber");
	}

	/** The pull-to-refresh list under root. */
	static PullToRefreshListView puller(View root) {
		return (PullToRefreshListView) root.findViewById(R.id.listask);
	}

	static void installPay() {
		// Registers a package under this name with the package shadow; without it,
		// orderRulesBeforeSubmitting gets the install-pay toast.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.alipay.android.app";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static int cartRows() {
		// Rows in the local cart table; the cursor is closed right after counting.
		Cursor c = DBManager.getMyShopping();
		int n = c.getCount();
		c.close();
		return n;
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The latest dialog's content. */
	static View dialog() {
		// Throws if no dialog has been shown yet.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Presses a view and runs what its press posted. */
	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling runs the work the click handler posted, such as dialogs or list refreshes, before
		// the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(View root) {
		return puller(root).getRefreshableView();
	}

	static ListAdapter items(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Pull-to-refresh lists wrap their adapter in one with extra rows; unwrapping gives item
		// positions from 0, which row and items rely on.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Waits until the list shows n rows, then binds row i. */
	static View row(final ListView lv, final int n, int i) throws Exception {
		until(() -> lv.getAdapter() != null && items(lv).getCount() == n);
		// A null convertView binds a fresh row outside the list; taps on it reach the listeners
		// the adapter set.
		return items(lv).getView(i, null, lv);
	}

	/** The page fragment's view at position of a ViewPager host. */
	static View page(FragmentActivity host, int position) throws Exception {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>; the wait
		// covers pages the pager creates after setup.
		until(() -> host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + position) != null);
		return host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + position).getView();
	}

	static Intent course(int row, int button) throws Exception {
		// Category 1 lists 2 courses; the given button in row index row is pressed and the screen
		// it starts is returned.
		Cfa_One_Course course = start(Cfa_One_Course.class, new Intent().putExtra("categoryId", "1"));
		click(row(list(root(course)), 2, row), button);
		return next(course);
	}

	/** Submits the order screen: the first tap loads the payment config, the second pays. */
	static Intent submit(OrderCollect order) throws Exception {
		AccountTest.type(order, R.id.edname, "Li");
		AccountTest.type(order, R.id.edtel, "13800138000");
		// The first tap only shows the loading toast and fetches the config until PARTNER is set;
		// the second, with name and phone filled, pays and starts the result screen.
		click(root(order), R.id.btn_fun);
		assertEquals("正在加载所需要的数据...", toast());
		until(() -> PartnerConfig.PARTNER != null);
		click(root(order), R.id.btn_fun);
		return next(order);
	}

	/** A cart holding class 101 (course list) and, on top, subject 111 (class page). */
	static ShoppingCar cartOfTwo() throws Exception {
		// Row 1 of the course list adds class 101 and opens the cart; row 0 of the class page adds
		// subject 111, which the cart then lists first.
		Intent add = course(1, R.id.imgshopping);
		assertEquals(ShoppingCar.class.getName(), add.getComponent().getClassName());
		start(ShoppingCar.class, add);
		Cfa_One_Class cls = start(Cfa_One_Class.class, new Intent().putExtra("classId", "101").putExtra("title", "CFA一级全程班"));
		click(row(list(root(cls)), 2, 0), R.id.imgshopping);
		return start(ShoppingCar.class, next(cls));
	}

	@Test
	public void cartStoresCountsAndDeletes() throws Exception {
		ShoppingCar cart = cartOfTwo();
		assertEquals(2, cartRows());
		// Two items totalling 7960.00: 5980.00 for the class and 1980.00 for the subject, as the
		// total after the first delete shows.
		assertEquals("2", text(root(cart), R.id.classnumber));
		assertEquals("￥7960.00", text(root(cart), R.id.totalprice));
		ListView lv = list(root(cart));
		click(row(lv, 2, 0), R.id.txtcfatitle);
		assertEquals("111", next(cart).getStringExtra("subjectId"));
		click(row(lv, 2, 1), R.id.txtcfatitle);
		assertEquals("101", next(cart).getStringExtra("classId"));
		// Delete asks first; the row stays until the dialog is confirmed.
		click(row(lv, 2, 0), R.id.imgdel);
		assertEquals("是否删除'道德与职业标准'课程！", text(dialog(), R.id.txtcontent));
		assertEquals(2, cartRows());
		click(dialog(), R.id.btnconfirm);
		assertEquals(1, cartRows());
		assertEquals("￥5980.00", text(root(cart), R.id.totalprice));
		click(row(lv, 1, 0), R.id.imgdel);
		click(dialog(), R.id.btnconfirm);
		assertEquals(0, cartRows());
		// With the cart empty, the empty view shows and the checkout button is gone.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart_view).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.btn_fun).getVisibility());
	}

	@Test
	public void cartRefusesTheSameItemTwice() throws Exception {
		start(ShoppingCar.class, course(1, R.id.imgshopping));
		Cfa_One_Course course = start(Cfa_One_Course.class, new Intent().putExtra("categoryId", "1"));
		// Row 1 is class 101, already in the cart, so the app toasts alreadyhave, starts nothing
		// and keeps one row.
		click(row(list(root(course)), 2, 1), R.id.imgshopping);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alreadyhave), toast());
		assertNull(shadowOf(course).getNextStartedActivity());
		assertEquals(1, cartRows());
	}

	@Test
	public void unpaidCartOrderFailsAndEmptiesCart() throws Exception {
		signIn("cart");
		installPay();
		ShoppingCar cart = cartOfTwo();
		// Removing the subject leaves one item, so checkout passes number "1" and totalPrice
		// "5980.00" as strings.
		click(row(list(root(cart)), 2, 0), R.id.imgdel);
		click(dialog(), R.id.btnconfirm);
		click(root(cart), R.id.btn_fun);
		Intent settle = next(cart);
		assertEquals("1", settle.getStringExtra("number"));
		assertEquals("5980.00", settle.getStringExtra("totalPrice"));
		OrderCollect order = start(OrderCollect.class, settle);
		Intent result = submit(order);
		// setPaid is false, so payment fails: Buy_Success gets type 1 and the server records
		// PayStatus 1, yet the cart is emptied and the order screen finishes.
		assertEquals(Buy_Success.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra("type", -1));
		String number = result.getStringExtra("ordernumber");
		JSONObject made = info(call("OrderWebService.asmx/GetUserOrder", "{\"OrderNumber\":\"" + number + "\"}"));
		assertEquals(1, made.getInt("PayStatus"));
		assertEquals(5980, made.getInt("OrderPrice"));
		assertEquals(0, cartRows());
		assertTrue(order.isFinishing());
	}

	/** J16, J17: a price with cents counts in full in the cart's total and the order's. */
	@Test
	public void cartCountsCents() throws Exception {
		// Two products priced 10.50 and 0.25 are written straight into CacheProduct's seven
		// columns; the total must read 10.75 with the cents kept.
		for (String[] p : new String[][] { { "901", "10.50" }, { "902", "0.25" } }) {
			MyApplication.dataProvider.execute("insert into CacheProduct values(?,?,?,?,?,?,?)",
					new Object[] { p[0], "讲义", p[1], "讲义" + p[0], base + "static/img/pic.png", "-1", "P-" + p[0] });
		}
		ShoppingCar cart = start(ShoppingCar.class, null);
		assertEquals("￥10.75", text(root(cart), R.id.totalprice));
		click(root(cart), R.id.btn_fun);
		assertEquals("10.75", next(cart).getStringExtra("totalPrice"));
	}

	/** J17: a cart checkout passes over an empty cart entry and still submits the order. */
	@Test
	public void cartOrderSkipsEmptyEntry() throws Exception {
		signIn("gaps");
		installPay();
		ShoppingCar cart = start(ShoppingCar.class, course(1, R.id.imgshopping));
		click(root(cart), R.id.btn_fun);
		Intent settle = next(cart);
		// A null entry at key 1 of CommonClass.orderClass is added after checkout; the server
		// order still totals 5980, the one real item.
		CommonClass.orderClass.put(1, null);
		Intent result = submit(start(OrderCollect.class, settle));
		assertEquals(Buy_Success.class.getName(), result.getComponent().getClassName());
		JSONObject made = info(call("OrderWebService.asmx/GetUserOrder", "{\"OrderNumber\":\"" + result.getStringExtra("ordernumber") + "\"}"));
		assertEquals(5980, made.getInt("OrderPrice"));
	}

	@Test
	public void paidOrderShowsUnderPaid() throws Exception {
		signIn("payer");
		installPay();
		// With setPaid true the result type is 0, and the buy-now button opens OrderCollect
		// directly.
		MobileSecurePayer.setPaid(true);
		Intent buy = course(1, R.id.imgnowbuy);
		assertEquals(OrderCollect.class.getName(), buy.getComponent().getClassName());
		Intent result = submit(start(OrderCollect.class, buy));
		assertEquals(0, result.getIntExtra("type", -1));
		MyOrderFragment orders = start(MyOrderFragment.class, null);
		// Page 1 lists paid orders: one row with the new number, and a count of "1".
		View paid = page(orders, 1);
		assertEquals(result.getStringExtra("ordernumber"), text(row(list(paid), 1, 0), R.id.txtordernumber));
		assertEquals("1", text(paid, R.id.ordernum));
	}

	@Test
	public void orderRulesBeforeSubmitting() throws Exception {
		Intent buy = new Intent().putExtra("number", "1").putExtra("totalPrice", "1980.00").putExtra("title", "道德与职业标准")
				.putExtra("productNumber", "L1-SUB-01");
		OrderCollect order = start(OrderCollect.class, buy);
		// With no user, the tap asks to log in and PARTNER stays null, so no config was fetched.
		click(root(order), R.id.btn_fun);
		assertEquals("您好,是否现在去登录?", text(dialog(), R.id.txtcontent));
		assertNull(PartnerConfig.PARTNER);

		signIn("rules");
		click(root(order), R.id.btn_fun);
		until(() -> PartnerConfig.PARTNER != null);
		// Checks run in this order: empty fields give notnull, a five-digit phone gives
		// telephoneformat, and a valid phone with no payment app gives pleaseinstallpay and starts
		// nothing.
		click(root(order), R.id.btn_fun);
		assertEquals(order.getString(R.string.notnull), toast());
		AccountTest.type(order, R.id.edname, "Li");
		AccountTest.type(order, R.id.edtel, "12345");
		click(root(order), R.id.btn_fun);
		assertEquals(order.getString(R.string.telephoneformat), toast());
		AccountTest.type(order, R.id.edtel, "13800138000");
		click(root(order), R.id.btn_fun);
		assertEquals(order.getString(R.string.pleaseinstallpay), toast());
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void myOrdersPageAndPayAnUnpaidOne() throws Exception {
		ShouYeActivity home = start(ShouYeActivity.class, null);
		click(root(home), R.id.wddd);
		assertEquals("您好,是否现在去登录?", text(dialog(), R.id.txtcontent));
		assertNull(shadowOf(home).getNextStartedActivity());
		signIn("pager");
		// Four unpaid orders: the page shows 3 at first, one pull brings the fourth with a count
		// of "4", and the next pull finds no more, so both pages stop pull-to-refresh.
		for (int i = 0; i < 4; i++) {
			order("pager", "L1-SUB-02");
		}
		installPay();
		click(root(home), R.id.wddd);
		Intent mine = next(home);
		assertEquals(1, mine.getIntExtra("order", 0));
		MyOrderFragment orders = start(MyOrderFragment.class, mine);
		View unpaid = page(orders, 0), paid = page(orders, 1);
		ListView lv = list(unpaid);
		row(lv, 3, 0);
		pull(puller(unpaid));
		View first = row(lv, 4, 0);
		assertEquals("4", text(unpaid, R.id.ordernum));
		pull(puller(unpaid));
		until(() -> !puller(unpaid).isPullToRefreshEnabled() && !puller(paid).isPullToRefreshEnabled());
		assertEquals(orders.getString(R.string.newdata), toast());

		// First tap loads the config and the second tries to pay, failing because setPaid is
		// false; with setPaid true a third tap reaches Buy_Success for that row's order.
		click(first, R.id.btnbuy);
		assertEquals("正在加载所需要的数据...", toast());
		until(() -> PartnerConfig.PARTNER != null);
		click(first, R.id.btnbuy);
		until(() -> toast().endsWith("支付宝支付失败，您可以到我的订单中重新支付"));
		MobileSecurePayer.setPaid(true);
		click(first, R.id.btnbuy);
		Intent result = next(orders);
		assertEquals(0, result.getIntExtra("type", -1));
		assertEquals(text(first, R.id.txtordernumber), result.getStringExtra("ordernumber"));
		assertTrue(orders.isFinishing());
		// A fresh orders screen must count 1 paid order once it has loaded.
		View paidAfter = page(start(MyOrderFragment.class, null), 1);
		until(() -> "1".equals(text(paidAfter, R.id.ordernum)));
	}

	/** J18: paying one order and then another asks payment for the second order alone. */
	@Test
	public void secondOrderPaysOnlyItself() throws Exception {
		signIn("twice");
		order("twice", "L1-SUB-01");
		order("twice", "L1-SUB-02");
		installPay();
		MyOrderFragment orders = start(MyOrderFragment.class, null);
		ListView lv = list(page(orders, 0));
		// The first order is paid without success, then the second is tapped; reflection reads the
		// page-0 fragment's helper, whose proName must be the second order's number alone.
		click(row(lv, 2, 0), R.id.btnbuy);
		until(() -> PartnerConfig.PARTNER != null);
		click(row(lv, 2, 0), R.id.btnbuy);
		View second = row(lv, 2, 1);
		click(second, R.id.btnbuy);
		Field helper = My_Order_Fragment.class.getDeclaredField("helper"), name = UsedMobileSecurePayHelper.class.getDeclaredField("proName");
		helper.setAccessible(true);
		name.setAccessible(true);
		Object pay = helper.get(orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":0"));
		assertEquals(text(second, R.id.txtordernumber), name.get(pay));
	}

	/** J17, J16, J18: without network, an order, a cart's chapters and an orders page end their wait; the page is asked again. */
	@Test
	public void noNetworkEndsWaits() throws Exception {
		signIn("offline");
		installPay();
		OrderCollect order = start(OrderCollect.class, course(1, R.id.imgnowbuy));
		click(root(order), R.id.btn_fun);
		until(() -> PartnerConfig.PARTNER != null);
		AccountTest.type(order, R.id.edname, "Li");
		AccountTest.type(order, R.id.edtel, "13800138000");
		// The config loads while the server is reachable; the URL is broken only before the pay
		// tap, so just the order post fails, its dialog closes and notnetwork is shown.
		WebServiceHelper.BASE_URL = "http://127.0.0.1:1/";
		click(root(order), R.id.btn_fun);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(order.getString(R.string.notnetwork), toast());

		WebServiceHelper.BASE_URL = base;
		ShoppingCar cart = cartOfTwo();
		WebServiceHelper.BASE_URL = "http://127.0.0.1:1/";
		// The chapters tap fails the same way, and its dialog must still close.
		click(row(list(root(cart)), 2, 0), R.id.linchapters);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());

		WebServiceHelper.BASE_URL = base;
		for (int i = 0; i < 4; i++) {
			order("offline", "L1-SUB-02");
		}
		View unpaid = page(start(MyOrderFragment.class, null), 0);
		ListView lv = list(unpaid);
		row(lv, 3, 0);
		WebServiceHelper.BASE_URL = "http://127.0.0.1:1/";
		// The toast count lets the wait catch a new toast even when its text matches an earlier
		// one.
		final int shown = ShadowToast.shownToastCount();
		pull(puller(unpaid));
		until(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(cart.getString(R.string.notnetwork), toast());
		WebServiceHelper.BASE_URL = base;
		// With base restored, the next pull brings the fourth row.
		pull(puller(unpaid));
		row(lv, 4, 0);
	}

	@Test
	public void orderDetailShowsBaseInfoAndProducts() throws Exception {
		signIn("detail");
		String number = order("detail", "L1-SUB-01");
		// Posts the payment notice with a success status to the server, which then lists the order
		// as paid.
		call("alipay/notify", "out_trade_no=" + number + "&trade_status=TRADE_SUCCESS&total_fee=1980");
		MyOrderFragment orders = start(MyOrderFragment.class, null);
		ListView paid = list(page(orders, 1));
		View line = row(paid, 1, 0);
		assertEquals(orders.getString(R.string.ordermore), text(line, R.id.txtordermore));
		// Position 1, with the row view, because the paid list has one leading extra row before
		// item 0.
		paid.performItemClick(line, 1, 0);
		Intent open = next(orders);
		assertEquals(number, open.getStringExtra("ordernumber"));
		OrderDetailFragment detail = start(OrderDetailFragment.class, open);
		View base = page(detail, 0);
		until(() -> text(base, R.id.txtname).length() > 0);
		assertEquals("Li", text(base, R.id.txtname));
		assertEquals("13800138000", text(base, R.id.txttel));
		assertEquals("ACME", text(base, R.id.txtcompany));
		// One product and its price in the shown money format.
		assertEquals("1", text(base, R.id.txttotal));
		assertEquals("￥1980.00元", text(base, R.id.txtmoney));

		View product = row(list(page(detail, 1)), 1, 0);
		assertEquals("道德与职业标准", text(product, R.id.txtcfatitle));
		assertTrue(text(product, R.id.txttime).length() > 0);
		click(product, R.id.txtcfatitle);
		Intent subject = next(detail);
		assertEquals(Cfa_One_Knowledge_Content.class.getName(), subject.getComponent().getClassName());
		// The subject opens with visible 1.
		assertEquals(1, subject.getIntExtra("visible", 0));
		click(product, R.id.linchapters);
		// The chapters dialog fills after loading; its position 1 opens section 1002.
		until(() -> dialog().findViewById(R.id.listcrop) != null);
		((ListView) dialog().findViewById(R.id.listcrop)).performItemClick(null, 1, 0);
		Intent chapter = next(detail);
		assertEquals(Cfa_One_Knowledge.class.getName(), chapter.getComponent().getClassName());
		assertEquals("1002", chapter.getStringExtra("sectionId"));
	}
}
