/*
 * Shows the shopping cart: the products saved in the local cart table plus, when the intent
 * carries one, a product being added now. init runs on every onStart. It packs each product into
 * the static CommonClass.orderClass under keys 0 to n-1, sums the prices and hands the map to
 * CommonClass for display, or shows the empty-cart view when the cart is empty. The handler turns
 * messages from the list and from VideoL_Action into screen launches, section loads or a delete.
 * deleteShopping keeps the database row, the list, orderClass and the totals in step.
 */
package com.rallara.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyActivity;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.async.ImageAndText;
import com.rallara.db.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Set;

public class ShoppingCar extends MyActivity {
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Extras of the product passed in the intent; id is cleared after init so the same product is
	 * not added again on the next onStart.
	 */
	private String id, title, imgUrl, productInfo, price,sectionsCount;
	/**
	 * Running sum of the listed prices, shown with two decimals.
	 */
	private float totalPrice = 0;
	/**
	 * number counts the entries in orderClass; pId is the cart row id waiting for deletion.
	 */
	private int number,pId;
	private SQLiteCursor cursor;
	/**
	 * List row to remove once the deletion goes through.
	 */
	private int position;
	private CommonClass cClass;
	private VideoL_Action vAction;
	private TextView txtNumber, txtPrice;
	private String productNumber;
	private Button btnGo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);
		initMyActivityTitle("我的购物车", true, R.drawable.sumbitsettle, click);
		findViewById(R.id.lintop).setVisibility(View.VISIBLE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listask);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		txtNumber = (TextView) findViewById(R.id.classnumber); // 总课时个数
		txtPrice = (TextView) findViewById(R.id.totalprice);// 总价格
		btnGo = (Button) findViewById(R.id.btnshopping);
		btnGo.setOnClickListener(click);
		vAction=new VideoL_Action(this, ShouYeActivity.metrics, null, handler);
		getData(getIntent());
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resets the shared static subject id that case 130 passes on.
		Cfa_One_Class.sId = "";
		// The list helper and totals are rebuilt on every start, so the screen shows the cart
		// table as it is at that moment.
		cClass = new CommonClass(this, handler, mPullRefreshListView);
		init();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the new intent's extras so the product it carries is added when init next runs.
		getData(intent);
	}
	
	private void getData(Intent intent){
		id = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		productInfo = intent.getStringExtra("productInfo");
		imgUrl = intent.getStringExtra("imgUrl");
		price = intent.getStringExtra("price");
		sectionsCount=intent.getStringExtra("SectionsCount");
		productNumber = intent.getStringExtra("productNumber");
	}

	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Checkout passes the count shown and the total formatted with two decimals, so 1234.5
			// becomes 1234.50.
			case R.id.btn_fun:
				Intent intent = new Intent(ShoppingCar.this, OrderCollect.class);
				intent.putExtra("number", txtNumber.getText().toString());
				intent.putExtra("totalPrice",
						new DecimalFormat("#0.00").format(totalPrice));
				startActivity(intent);
				break;
			case R.id.btnshopping:
				
				// The empty-cart button opens the course list for category 1 and closes the cart.
				Intent intents=new Intent(ShoppingCar.this,Cfa_One_Course.class);
				intents.putExtra("categoryId", "1");
				startActivity(intents);
				finish();
				break;
			}
		}
	};
/**
 * 初始化数据
 */
	private void init() {
		number = 0;
		totalPrice = 0;
		int i = 0;
		if (id != null) {
			// A missing section count is stored as -1.
			if(sectionsCount==null){
				sectionsCount="-1";
			}
			// Entry layout shared with the cursor rows below: title, price, info, id, image URL,
			// section count, product number and two empty slots.
			CommonClass.orderClass.put(i, new String[] { title, price,
				productInfo, id, imgUrl,sectionsCount,productNumber,"","" });
			// Saves the new product to the cart table; the cursor loop below skips its row so it
			// is not listed twice.
			cClass.insertMyShopping();
			totalPrice += Float.parseFloat(price);
			i++;
		}
		cursor = DBManager.getMyShopping();
		while (cursor.moveToNext()) {
			// With no new product the id becomes -1, so the comparison below never meets null and
			// every row is listed unless its own id is -1.
			if(id==null){
				id="-1";
			}
			if (!id.trim().equals(cursor.getString(0).trim())) {
				// Cursor columns are reordered into the entry layout: 3 title, 2 price, 1 info, 0
				// id, 4 image URL, 5 section count, 6 product number.
				CommonClass.orderClass.put(
						i,
						new String[] { cursor.getString(3),
								cursor.getString(2), cursor.getString(1),
								cursor.getString(0), cursor.getString(4),
								cursor.getString(5),cursor.getString(6),"","" });
				totalPrice += Float.parseFloat(cursor.getString(2));
				i++;
			}
		}
		cursor.close();
		// Clearing id stops the next onStart from inserting the same product again.
		id = null;
		number = i;
		if (number > 0) {
			txtNumber.setText(number + "");
			String money = new DecimalFormat("#0.00").format(totalPrice);
			txtPrice.setText("￥" + money);
			// Only a non-empty cart is handed to the list; an empty one switches to the empty-cart
			// view.
			cClass.getData(6, CommonClass.orderClass);
		} else {
			noClass();
		}
	}
	
	private void noClass(){
		findViewById(R.id.lintop).setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		findViewById(R.id.empty_cart_view).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_fun).setVisibility(View.GONE);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				if (cClass.pd.isShowing()) {
					cClass.pd.cancel();
				}
				cClass.getSectionsInfo(msg.obj.toString()); // 获取课时的内容
				break;
			case -1:
				if (cClass.pd.isShowing()) {
					cClass.pd.cancel();
				}
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			case 140:
				cClass.startSectionsThread(msg.obj.toString(), 0);
				break;
			case 110:// 会显示子课程目录
				position = msg.arg1;
				ImageAndText imgTxt = cClass.listData.get(position);
				Intent intent2 = new Intent(ShoppingCar.this, Cfa_One_Class.class);
				intent2.putExtra("classId", msg.obj.toString());
				intent2.putExtra("title", imgTxt.getText1());
				startActivity(intent2);
				break;
			case 120:// 子课程下面分科目
				position = msg.arg1;
				ImageAndText imgTxts = cClass.listData.get(position);
				Intent intent3 = new Intent(ShoppingCar.this,
						Cfa_One_Knowledge_Content.class);
				intent3.putExtra("subjectId", imgTxts.getText4());
				intent3.putExtra("subjectInfo", imgTxts.getText3());
				intent3.putExtra("price", imgTxts.getText2());
				intent3.putExtra("title", imgTxts.getText1());
				intent3.putExtra("imgUrl", imgTxts.getImageUrl());
				intent3.putExtra("SectionsCount", imgTxts.getText5());
				intent3.putExtra("productNumber", imgTxts.getText6());
				startActivityForResult(intent3, 100);
				break;
			case 130:
				Intent intent4 = new Intent(ShoppingCar.this,
						Cfa_One_Knowledge.class);
				intent4.putExtra("sectionName", CommonClass.listSections
						.get(msg.arg1)); // 科目名字
				intent4.putExtra("sectionId", CommonClass.sectionsId.get(msg.arg1)); // 科目id
				intent4.putExtra("subjectId", Cfa_One_Class.sId); // 科目列表id
				startActivityForResult(intent4, 100);
				break;
			case 210:
				// Keeps the row id and list position until case 202 calls deleteShopping.
				pId = msg.arg1;
				position = msg.arg2;
				vAction.showBuyDialog(R.string.warn, "是否删除'"
						+ msg.obj + "'课程！", R.string.yes, -1, ShouYeActivity.metrics[0]/2, ShouYeActivity.metrics[1]/2);
				break;
			case 202:
				deleteShopping();
				break;
			}
		}
	};
/**
 * 从购物车删除课程
 */
	private void deleteShopping() {
		// Deletes the row by the id kept from case 210.
		String sql = "delete from CacheProduct where Id ="+pId;
		MyApplication.dataProvider.execute(sql);
		cClass.listData.remove(position);
		cClass.ada.notifyDataSetChanged();
		// Finds the orderClass entry holding the deleted id and subtracts its price; key is left
		// pointing at that entry.
		Set<Integer> set = CommonClass.orderClass.keySet();
		Iterator<Integer> it = set.iterator();
		int key=0;
		while (it.hasNext()) {
			 key = it.next();
			 String[] str=CommonClass.orderClass.get(key);
			 if(str[3].trim().equals(pId+"")){
				 totalPrice-=Float.parseFloat(str[1]);
				 break;
			 }
		}
		// Shifts the later entries down one key and then drops the last key, so keys stay without
		// gaps: with 3 entries and a match at key 1, the entry at key 2 moves to key 1 and key 2
		// is removed.
		for (; key < number - 1; key++) {
			CommonClass.orderClass.put(key, CommonClass.orderClass.get(key + 1));
		}
		CommonClass.orderClass.remove(key);
		number--;
		txtNumber.setText(number + "");
		String money = new DecimalFormat("#0.00").format(totalPrice);
		txtPrice.setText("￥" + money);
		// Removing the last product switches to the empty-cart view.
		if(number==0){
			noClass();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
