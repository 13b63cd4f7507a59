/*
 * Shows one paid course from its intent extras, loads its section list and offers a direct
 * purchase or adding it to the cart. CommonClass owns the section request: startSectionsThread
 * starts it, and the reply comes back as message 10 on handler, which passes it to
 * cClass.getSectionsInfo. Message 130 reads a section index from arg1 and opens that section's
 * knowledge points, taking them from the static CommonClass.listSections and sectionsId lists.
 * Both buttons build their intents from the same extras.
 */
package com.rallara.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyActivity;
import com.rallara.R;
import com.rallara.async.AsyncImageLoader;
import com.rallara.thread.CommonJson;
import com.umeng.analytics.MobclickAgent;

/**
 * 一级，二级或三级CFA免费课程列表中的其中某一种视频课程信息
 * 
 * 
 */
public class Cfa_One_Knowledge_Content extends MyActivity {
	private Button btnBuy, btnShopping;
	private ImageView imgSubject;
	private PullToRefreshListView listChapters;
	private TextView txtTitle, txtPrice, txtChapters;
	private String title, price, subjectInfo, subjectId, imgUrl, productNumber, SectionsCount;

	private CommonClass cClass;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * 1 hides both purchase buttons; any other value, including the default 0, keeps them shown.
	 */
	private int visible = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_content);
		title = getIntent().getStringExtra("title");
		price = getIntent().getStringExtra("price");
		subjectInfo = getIntent().getStringExtra("subjectInfo");
		subjectId = getIntent().getStringExtra("subjectId");
		imgUrl = getIntent().getStringExtra("imgUrl");
		productNumber = getIntent().getStringExtra("productNumber");
		SectionsCount = getIntent().getStringExtra("SectionsCount");
		visible = getIntent().getIntExtra("visible", 0);

		initMyActivityTitle(title, true);
		txtTitle = (TextView) findViewById(R.id.txttitle);
		txtPrice = (TextView) findViewById(R.id.txtprice);
		listChapters = (PullToRefreshListView) findViewById(R.id.listchapters);
		listChapters.setMode(PullToRefreshBase.Mode.DISABLED);
		txtChapters = (TextView) findViewById(R.id.txtchapters);

		txtTitle.setText(title);
		// The price is shown as it was received, with the yuan sign in front.
		txtPrice.setText("￥" + price);
		txtChapters.setText(subjectInfo);
		imgSubject = (ImageView) findViewById(R.id.imgsubject);
		// A placeholder image stays until the async load in displayHeader succeeds.
		imgSubject.setBackgroundResource(R.drawable.chanpin);
		asyncImageLoader = new AsyncImageLoader();
		btnBuy = (Button) findViewById(R.id.btnbuy);
		btnShopping = (Button) findViewById(R.id.btnshopping);
		btnBuy.setOnClickListener(click);
		btnShopping.setOnClickListener(click);
		// handler and click are field initializers, so they already exist when onCreate passes
		// them on here.
		cClass = new CommonClass(Cfa_One_Knowledge_Content.this, handler,
				listChapters);
		cClass.startSectionsThread(subjectId, 1);
		displayHeader(imgUrl);
		if(visible == 1){
			btnBuy.setVisibility(View.GONE);
			btnShopping.setVisibility(View.GONE);
		}
	}

	// 加载图片
	private void displayHeader(String headerUrl) {
		asyncImageLoader.loadDrawable(Cfa_One_Knowledge_Content.this,
				headerUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// If the load fails, the placeholder background stays.
						if (imageDrawable != null)
							imgSubject.setBackgroundDrawable(imageDrawable);
					}
				});
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btnbuy:
				intent = new Intent(Cfa_One_Knowledge_Content.this,
						OrderCollect.class);
				intent.putExtra("productInfo", subjectInfo);
				intent.putExtra("totalPrice", price);
				intent.putExtra("title", title);
				// Buy always orders one unit, with the course price as the total.
				intent.putExtra("number", "1");
				intent.putExtra("productNumber", productNumber);
				startActivity(intent);
				break;
			case R.id.btnshopping:
				// Nothing opens when the course is already in the cart. Unlike the buy intent,
				// this one also carries imgUrl and SectionsCount.
				if (!cClass.isHaveShopping(subjectId)) {
					intent = new Intent(Cfa_One_Knowledge_Content.this,
							ShoppingCar.class);
					intent.putExtra("id", subjectId);
					intent.putExtra("productInfo", subjectInfo);
					intent.putExtra("price", price);
					intent.putExtra("title", title);
					intent.putExtra("imgUrl", imgUrl);
					intent.putExtra("SectionsCount", SectionsCount);
					intent.putExtra("productNumber", productNumber);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				CommonJson.HideProgress(cClass.pd);
				cClass.getSectionsInfo(msg.obj.toString());
				break;
			case -1:
			// Codes -1 and 11 only close the progress dialog; no toast is shown on this screen.
			case 11:
				CommonJson.HideProgress(cClass.pd);
				break;
			case 130:
				// The section lists are static on CommonClass; when they are null, the screen
				// closes instead of opening a section.
				if (CommonClass.listSections != null) {
					Intent intent3 = new Intent(
							Cfa_One_Knowledge_Content.this,
							Cfa_One_Knowledge.class);
					intent3.putExtra("sectionName",
							CommonClass.listSections.get(msg.arg1));
					intent3.putExtra("sectionId",
							CommonClass.sectionsId.get(msg.arg1));
					// The subjectId sent on is the static Cfa_One_Class.sId, not this screen's own
					// subjectId extra.
					intent3.putExtra("subjectId", Cfa_One_Class.sId);
					startActivityForResult(intent3, 200);
				} else
					finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
