/*
 * Lists the products of one class through CommonClass and acts on the message codes it posts. Code
 * 10 parses a reply as classes or as sections, depending on type. Code 140 switches type to
 * sections and starts that request. Codes 210, 220, 120 and 130 open the cart, order, content or
 * knowledge page for the tapped row. A result of 8 on request 100 reopens the content page for the
 * row stored in key.
 */
package com.rallara.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyActivity;
import com.rallara.R;
import com.rallara.async.ImageAndText;
import com.rallara.thread.CommonJson;
import com.umeng.analytics.MobclickAgent;

public class Cfa_One_Class extends MyActivity {
	private String title;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Static, so every instance shares it; onCreate resets it to empty, and it is passed as
	 * subjectId to Cfa_One_Knowledge.
	 */
	public static String sId = "";
	// == 0查询科目列表==1查询章集
	private int type = 0;
	private ProgressDialog pd;
	private CommonClass cClass;//  统一操作
	/**
	 * arg1 of the last 140 message; onActivityResult uses it to look up mapClass.
	 */
	private int key;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question);
		title = getIntent().getStringExtra("title");
		initMyActivityTitle(title,true);
		classId = getIntent().getStringExtra("classId");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listask);
		// Pull-to-refresh is off; the list loads once from the onCreate request.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		cClass=new CommonClass(this,handler,mPullRefreshListView);
		cClass.startThread(classId);
		sId = "";
	}

	private String classId;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Intent intent0 = new Intent(Cfa_One_Class.this,
						PlayVideo.class);
				startActivityForResult(intent0, 100);
				break;
			case 10:
				CommonJson.HideProgress(pd);
				CommonJson.HideProgress(cClass.pd);
				// type 0 parses the reply as a class list (with argument 3); type 1 parses it as
				// sections, requested after a 140.
				if (type == 0) {
					cClass.getClassInfo(msg.obj.toString(),3);
				} else if (type == 1) {
					cClass.getSectionsInfo(msg.obj.toString());
				}
				break;
			case 11:
				CommonJson.HideProgress(pd);
				CommonJson.HideProgress(cClass.pd);
				break;
			// A network failure hides only cClass.pd and reports that there is no connection.
			case -1:
				CommonJson.HideProgress(cClass.pd);
				showToast(Toast.LENGTH_SHORT, getString(R.string.notnetwork));
				break;
			case 140:
				 key=msg.arg1;
				// type is set before the request starts so that its reply is parsed as sections.
				type = 1;
				cClass.startSectionsThread(msg.obj.toString(),0);
				break;
			case 210:
				int product=msg.arg1;
				// arg1 is the row index into cClass.listData.
				ImageAndText info_Class=cClass.listData.get(product);
				String id_sectionss=info_Class.getText4();
				// When isHaveShopping returns true, no cart page opens.
				if (cClass.isHaveShopping(id_sectionss)){
					break;}
					Intent intent_class = new Intent(Cfa_One_Class.this,
							ShoppingCar.class);
					intent_class.putExtra("id", id_sectionss);
					intent_class.putExtra("productInfo", info_Class.getText3());
					intent_class.putExtra("price", info_Class.getText2());
					intent_class.putExtra("title", info_Class.getText1());
					intent_class.putExtra("imgUrl", info_Class.getImageUrl());
					intent_class.putExtra("SectionsCount", info_Class.getText5());
					intent_class.putExtra("productNumber", info_Class.getText6());
					startActivity(intent_class);	
				break;
			case 220:
				int product2=msg.arg1;
				ImageAndText info_Class2=cClass.listData.get(product2);
				Intent intent_class2 = new Intent(Cfa_One_Class.this,
						OrderCollect.class);
				intent_class2.putExtra("productInfo", info_Class2.getText3());
				intent_class2.putExtra("totalPrice", info_Class2.getText2());
				intent_class2.putExtra("title", info_Class2.getText1());
				// Opens the order page for a single item, so the total price is the item's price.
				intent_class2.putExtra("number", "1");
				intent_class2.putExtra("productNumber", info_Class2.getText6());
				startActivity(intent_class2);	
				break;
			case 120:
				int section=msg.arg1;
				ImageAndText info_Class3=cClass.listData.get(section);
				Intent intent_sections = new Intent(Cfa_One_Class.this,
						Cfa_One_Knowledge_Content.class);
				intent_sections.putExtra("subjectId",  info_Class3.getText4());
				intent_sections.putExtra("subjectInfo",info_Class3.getText3());
				intent_sections.putExtra("price",info_Class3.getText2());
				intent_sections.putExtra("title",info_Class3.getText1());
				intent_sections.putExtra("imgUrl",info_Class3.getImageUrl());
				intent_sections.putExtra("SectionsCount",info_Class3.getText5());
				intent_sections.putExtra("productNumber",info_Class3.getText6());
				startActivityForResult(intent_sections, 200);
				break;
			case 130:
				int section_knowledge=msg.arg1;
				Intent intent_knowledge = new Intent(Cfa_One_Class.this, Cfa_One_Knowledge.class);
				// listSections and sectionsId are static on CommonClass and read at the same
				// index, so both lists must hold the same row order.
				intent_knowledge.putExtra("sectionName", CommonClass.listSections.get(section_knowledge));
				intent_knowledge.putExtra("sectionId", CommonClass.sectionsId.get(section_knowledge));
				intent_knowledge.putExtra("subjectId", sId);
				// Request code 100 means a result of 8 returned here reopens the content page for
				// key.
				startActivityForResult(intent_knowledge, 100);
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode==100){
			if(resultCode==8){
				// mapClass is null after onDestroy; entries hold title, price, subjectInfo,
				// subjectId, imgUrl, SectionsCount and productNumber at indices 0 to 6.
				if(cClass.mapClass!=null){
				String[] str = cClass.mapClass.get(key);
				Intent intent = new Intent(this, Cfa_One_Knowledge_Content.class);
				intent.putExtra("title", str[0]);
				intent.putExtra("price", str[1]);
				intent.putExtra("subjectInfo", str[2]);
				intent.putExtra("subjectId", str[3]);
				intent.putExtra("imgUrl", str[4]);
				intent.putExtra("SectionsCount", str[5]);
				intent.putExtra("productNumber", str[6]);
				startActivity(intent);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, the mapClass null check in onActivityResult skips the reopen; the static
		// listSections is also cleared.
		cClass.mapClass=null;
		CommonClass.listSections=null;
	}
//友盟
@Override
public void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
}
public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
}
}
