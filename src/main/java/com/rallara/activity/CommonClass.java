/*
 * Turns web-service replies about subject products, orders and sections into list rows, binds them
 * to list views, and checks or adds entries in the local shopping cache. getClassInfo and
 * getOrderClassInfo parse a reply into mapClass and pass it through getData to init, which binds
 * an ImageAndTextListAdapter. getSectionsInfo parses sections and shows them in a dialog or in the
 * main list, depending on the type that startSectionsThread stored. The static fields
 * listSections, sectionsId and orderClass are shared by every instance. Cfa_One_Class.sId holds
 * the last subject whose sections were requested.
 */
package com.rallara.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteCursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.MyApplication;
import com.rallara.R;
import com.rallara.adapter.CommonAdapter;
import com.rallara.async.ImageAndText;
import com.rallara.async.ImageAndTextListAdapter;
import com.rallara.db.DBManager;
import com.rallara.thread.CommonJson;
import com.rallara.thread.WebServiceOt;
import com.rallara.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonClass {   //返回基本数据类型信息处理,获取班级,章节信息

	/**
	 * JSON keys read for each subject row; their order fixes the indexes getData reads, e.g.
	 * item[4] is ImageUrl and item[0] is Title.
	 */
	public static String[] subjectName={"Title","Price","ProductInfo","Id","ImageUrl","SectionsCount","ProductNumber","ProStatus"};     
	/**
	 * Keys for each section entry, passed to getJsonList in getSectionsInfo.
	 */
	public static String[] sectionsName={"Id","Title","SectionsInfo","CreateTime","ImageUrl"};     
	/**
	 * Static, so a new request in startSectionsThread replaces these lists for every instance;
	 * they stay null until that method first sends a request.
	 */
	public static ArrayList<String> listSections,
	                             sectionsId;   //返回章节名和ID

	private Activity context;

	/**
	 * Static and replaced by the three-argument constructor; insertMyShopping reads its entry 0,
	 * so that entry must be filled before that call.
	 */
	public static HashMap<Integer,String[]> orderClass; //订单信息
	
    /**
     * Order replies read CurrentPrice and SubjectId and add StrExpirationDay as a ninth key, which
     * getData reads as item[8].
     */
    private String [] orderSubjectName={"Title","CurrentPrice","ProductInfo","SubjectId","ImageUrl","SectionCount","ProductNumber","ProStatus","StrExpirationDay"};

	/**
	 * Row index to field values, keyed from 0 so getData can walk it with get(i).
	 */
	public HashMap<Integer, String[]> mapClass;
	
	public List<ImageAndText> listData;
	public ImageAndTextListAdapter ada;
	private PullToRefreshListView listView;
	private Handler handler;

	private CustomDialog dialog;
	private int type;
	
	private int index=0;

	public ProgressDialog pd;
	/**
	 * Full constructor for list screens: the handler receives web-service and item-click messages,
	 * and listView is the target of init and inits; it also replaces the shared orderClass with an
	 * empty map.
	 */
	public CommonClass(Activity mContext,Handler handler,PullToRefreshListView listView){
		context=mContext;	
		mapClass=new HashMap<Integer, String[]>();
		orderClass=null;
		orderClass=new HashMap<Integer, String[]>();
		this.handler=handler;
		this.listView=listView;
	}
	/**
	 * Light constructor: handler and listView stay null, so init skips binding; isHaveShopping and
	 * insertMyShopping use neither.
	 */
	public CommonClass(Activity mContext){
		context=mContext;	
		mapClass=new HashMap<Integer, String[]>();
	}
	
	/**
	 * 返回班级
	 * @param name
	 */
	public void getClassInfo(String name,int type){
		// mapClass is emptied first, so rows of an earlier, longer reply are not shown again.
		if (mapClass!=null) {
			mapClass.clear();
			// The final 0 is the first row key the parser writes to.
			MyApplication.initJson().getJsonInfos(name, context, 4, subjectName, mapClass,0);
			getData(type,mapClass);
		}
	}
	
	/**
	 * 返回订单信息
	 * @param name
	 */
	public void getOrderClassInfo(String name,int type){
		if (mapClass!=null) {
			mapClass.clear();
			MyApplication.initJson().getJsonInfos(name, context, 16, orderSubjectName, mapClass,0);
			getData(type,mapClass);
		}
	}
	/**
	 * 获取班级数据
	 * @param classData
	 */
	public void getData(int type,HashMap<Integer, String[]> classData){
		// A fresh list is built on each call, so the adapter shows only the rows in classData.
		listData=new ArrayList<ImageAndText>();
		// Rows are read by keys 0 to size-1, so the map must be keyed densely from 0.
		int len=classData.size();
		for (int i = 0; i < len; i++) {
			String[] item = classData.get(i);
			// ImageAndText takes the image URL first, then title, price, info and id, then fields
			// 5 to 8 in key order.
			ImageAndText iat = new ImageAndText(item[4],item[0],item[1],item[2],item[3],item[5],item[6],item[7],item[8]);
			listData.add(iat);
		}
		init(type);
	}
	
	/**
	 * 判断购物车已经有了该课程
	 */
	public boolean isHaveShopping(String subjetId){
		// Scans every cached cart row and compares column 0 with the id, both trimmed; the first
		// match shows the already-have toast and stops the scan.
		boolean temp=false;
		SQLiteCursor cursor=DBManager.getMyShopping();
		while (cursor.moveToNext()) {
			if (subjetId.trim().equals(cursor.getString(0).trim())) {
				CommonJson json=MyApplication.initJson();
				json.showToast(context, Toast.LENGTH_SHORT, context.getString(R.string.alreadyhave));
				temp=true;
				break;
			}
		}
		// Reached on both the match and the no-match paths, so the cursor is closed either way.
		cursor.close();
		return temp;
	}
	
	/**
	 * listview适配器
	 */
	public void init(int type){
		// Binding needs both the list view and the data; if either is missing, the current adapter
		// stays in place.
		if (listView!=null) {
		if (listData!=null) {
		ada = new ImageAndTextListAdapter(context, listData,listView,type,handler);
		listView.setAdapter(ada);
		}
	 }
	}

	/**
	 * 添加记录到购物车
	 */
	public void insertMyShopping(){
		// Takes the order's entry 0 and puts its fields in placeholder order: id, info, price,
		// title, image URL, section count, product number.
		String[] a=orderClass.get(0);
		Object[] values={a[3],a[2],a[1],a[0],a[4],a[5],a[6]};
		String sql="insert into CacheProduct values(?,?,?,?,?,?,?)";
		MyApplication.dataProvider.execute(sql,values);
	}

	/**
	 * 显示选择章节对话框
	 */
	private void showSectionDialog(){
		// Dialog size comes from ShouYeActivity.metrics: half of metrics[1], and metrics[0] less
		// 100.
		dialog=new CustomDialog(context,R.layout.cropdialog, ShouYeActivity.metrics[1]/2
				,ShouYeActivity.metrics[0]-100,
				R.style.Theme_dialog);
		TextView tip=(TextView) dialog.findViewById(R.id.txtremark);
		tip.setText("选择章节");
		ListView list=(ListView) dialog.findViewById(R.id.listcrop);
		// The section list is filled before show, so the dialog opens with its items already in
		// place.
		inits(list);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 返回章节信息
	 */
	public void getSectionsInfo(String name){
		// After parsing, the type saved by startSectionsThread picks the view: 0 opens the dialog,
		// 1 fills the main list, and any other value shows nothing.
		MyApplication.initJson().getJsonList(name, context, 5, sectionsName,null);
		if(type==0){
		  showSectionDialog();
		}else if(type==1){
			inits(null);
		}
	}

	/**
	 * 跟据subjectId获得章节信息
	 */
	public void startSectionsThread(String subId,int type){
       this.type=type;
	   // A request is sent only for a subject other than Cfa_One_Class.sId. Example: with sId
	   // "12", a subId of " 12 " compares equal after trim, so the cached listSections is shown at
	   // once.
	   if (!Cfa_One_Class.sId.trim().equals(subId.trim())) {
		   Cfa_One_Class.sId=subId.trim();

		   // Fresh lists are made before the request, so sections of the previous subject are not
		   // shown.
		   listSections=new ArrayList<String>();
		   sectionsId=new ArrayList<String>();
		   new Thread(new WebServiceOt(handler,null,"subjectId"
					,"ProductWebService.asmx/GetSectionsInfoBySubjectId",subId)).start();
			// One progress dialog is reused across requests; only its message changes.
			if (pd!=null) {
				pd.setMessage(context.getString(R.string.sectionsing));
			}else {
				pd=CommonJson.ShowDialog(context, context.getString(R.string.sectionsing));
			}
			pd.show();
		}else {
			if(type==0){
				showSectionDialog();
			}else if(type==1){
				inits(null);
			}
		}
	}

	/**
	 * 显示章节信息列表
	 */
	private void inits(ListView listViews){
		if (listViews==null) {
			// A null argument means the main pull-to-refresh list, which then shows the sections
			// in place of the product rows.
			listViews=listView.getRefreshableView();
		}

		CommonAdapter ada=new CommonAdapter(context, listSections, null);
		listViews.setAdapter(ada);
		// The dialog list and the main list share one click listener, which tells them apart by
		// the parent view.
		listViews.setOnItemClickListener(listener);

	}

	/**
	 * Turns a section tap into a message with what set to 130 and the zero-based section position
	 * in arg1.
	 */
	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// The dialog is closed first, so it is gone whichever list was tapped.
			if (dialog!=null&&dialog.isShowing()) {
				dialog.cancel();
			}
			int position=arg2;
			if(listView!=null&&arg0==listView.getRefreshableView()){
				// The pull-to-refresh list has a header at position 0, so item n arrives as n+1;
				// the dialog list has none.
				position=arg2-1;
			}

			Message msg=handler.obtainMessage();
			msg.arg1=position;
			msg.what=130;
			handler.sendMessage(msg);

		}
	};

	/**
	 * 获得班级信息
	 */
	public void startThread(String classId){
		// The request runs off the UI thread; its reply goes to the handler given to the
		// constructor.
		new Thread(new WebServiceOt(handler,null,"classId","ProductWebService.asmx/GetSubjectProductsByClassId",classId)).start();
		// The progress dialog is created once; after that only its text is updated before it is
		// shown.
		if (pd==null) {
			pd=CommonJson.ShowDialog(context,context.getString(R.string.subjecting));
		}else {
			pd.setMessage(context.getString(R.string.subjecting));
		}
		pd.show();
	}	
}
