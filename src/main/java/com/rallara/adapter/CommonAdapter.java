/*
 * Renders list rows of many kinds through one BaseAdapter, with the kind fixed by the integer type
 * given at construction. Type 0 shows a plain string list, and every other type reads a String
 * array from a map keyed by row position. getView inflates the layout for the type, caches its
 * child views in a ViewHolder stored as the row's tag, fills them from the row's array, and for
 * some types splits image URLs out of the text and loads them through AsyncImageLoader. Clicks,
 * typed answers and finished image loads are forwarded to the supplied Handler as Messages with
 * numeric what codes and the row position. Only the constructor that takes a ListView creates the
 * image loader and stores the list that the load callbacks search.
 */
package com.rallara.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallara.R;
import com.rallara.activity.CommonClass;
import com.rallara.async.AsyncImageLoader;
import com.rallara.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonAdapter extends BaseAdapter {
	private ArrayList<String> list;
	/**
	 * Rows are fetched with map.get(position), so keys must run from 0 to size-1; a missing key
	 * gives a null array for that row.
	 */
	private HashMap<Integer,String[]> map;
	private ListView listView;
	private Activity mActivity;
	private AsyncImageLoader asyncImageLoader;
	private int[] imageId;
	private LayoutInflater inflater;
	/**
	 * Zero selects list mode, where getCount and getItem read the string list instead of the map.
	 */
	private int type=0;
	private Context context;
	/**
	 * Target of every Message this adapter sends; the constructors that take no handler leave it
	 * null.
	 */
	private Handler handler;
	/**
	 * List mode (type 0): sets context, which type 0 rows use for strings and the version name,
	 * and leaves mActivity, map and handler null.
	 */
	public CommonAdapter(Context context, ArrayList<String> list,
			int[] imageId) {
		super();
		this.context = context;
		this.list = list;
		this.imageId = imageId;
		this.inflater = LayoutInflater.from(this.context);
	}
	/**
	 * Leaves the image loader and listView null, so it suits only types whose rows carry no image
	 * URL.
	 */
	public CommonAdapter(Activity context,HashMap<Integer,String[]> map,int type,
			Handler handler) {
		super();
		this.mActivity = context;
		this.map = map;
		this.type = type;
		this.handler = handler;
		this.inflater = LayoutInflater.from(this.mActivity);
	}
	
	/**
	 * The only constructor that creates the AsyncImageLoader and stores the ListView, which types
	 * 8, 9 and 12 need for their images.
	 */
	public CommonAdapter(Activity context,HashMap<Integer,String[]> map,int type,
			Handler handler,ListView listview) {
		super();
		this.mActivity = context;
		this.map = map;
		this.type = type;
		this.handler = handler;
		this.inflater = LayoutInflater.from(this.mActivity);
		this.listView = listview;
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * Sets neither handler nor mActivity, so it fits only types that send no messages and read no
	 * strings through mActivity, as types 2 to 6, 10 and 11 do.
	 */
	public CommonAdapter(Context context,HashMap<Integer,String[]> map,int type) {
		super();
		this.context = context;
		this.map = map;
		this.type = type;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		int len=0;
		if(type!=0){
			len = map.size();
		}
		else{
			len = list.size();
		}
		return len;
	}

	/**
	 * In map mode the position is ignored and a shallow copy of the whole map is returned for
	 * every row.
	 */
	@Override
	public Object getItem(int position) {
		Object obj=null;
		if(type!=0){
			obj = map.clone();
		}
		else{
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Converts dip to pixels with the screen density and rounds by adding 0.5 before truncating;
	 * at density 2.0, 300 dip gives 600.5, then 600.
	 */
	private int dip2px(Context context, float dipValue) { 
	      final float scale = context.getResources().getDisplayMetrics().density; 
	      return (int) (dipValue * scale + 0.5f); 
	  } 
	/**
	 * Kept as a field rather than a local, so it is overwritten at the start of each getView call
	 * and only read within that call.
	 */
	ViewHolder holder=null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its ViewHolder as a tag; since one adapter always has
		// one type, the cached child views match its layout.
		if(convertView==null){
			holder = new ViewHolder();
			if(type==0){
				convertView = inflater.inflate(R.layout.simple_list_item_1, null);
				holder.txtOne = (TextView)convertView.findViewById(R.id.item_title);
				holder.txtTwo = (TextView)convertView.findViewById(R.id.item_version);
				holder.imgSub = (ImageView) convertView.findViewById(R.id.imageView1);
			}
			else if(type==1){
				convertView = inflater.inflate(R.layout.order_item, null);
				holder.txtOne = (TextView)convertView.findViewById(R.id.txtordernumber);
				holder.txtTwo = (TextView)convertView.findViewById(R.id.txtordermoney);
				holder.txtThree = (TextView)convertView.findViewById(R.id.txtorderdate);
				holder.txtFour = (TextView)convertView.findViewById(R.id.txtordermore);
				holder.btnBuy = (Button)convertView.findViewById(R.id.btnbuy);
			}
			else if(type==2){
				convertView = inflater.inflate(R.layout.wrong_question_item, null);
				holder.txtOne = (TextView)convertView.findViewById(R.id.txtquestiontitle);
				holder.txtTwo = (TextView)convertView.findViewById(R.id.txtquestiondate);
			}
			else if(type==3){
				convertView = inflater.inflate(R.layout.ask_question_item, null);
				holder.txtTwo = (TextView)convertView.findViewById(R.id.txtask);
				holder.txtThree = (TextView)convertView.findViewById(R.id.txtanswer);
			}
			else if(type==4){
				convertView = inflater.inflate(R.layout.looknoteitem, null);
				holder.txtOne = (TextView)convertView.findViewById(R.id.txtdate);
				holder.txtTwo = (TextView)convertView.findViewById(R.id.txtcontent);
			}
			else if(type==5 || type==6){
				convertView = inflater.inflate(R.layout.tree_each_item, null);
				holder.txtOne = (TextView)convertView.findViewById(R.id.txtthreetitle);
				holder.txtTwo = (TextView)convertView.findViewById(R.id.txtthreecontent);
				if(type==6){
					View image = convertView.findViewById(R.id.imgarrow);
					image.setVisibility(View.VISIBLE);
				}
			}
			else if(type==7 || type == 8){
				convertView = inflater.inflate(R.layout.questionitem, null);
				holder.cbActual = (CheckBox) convertView.findViewById(R.id.cbquestion);
				holder.txtOne = (TextView) convertView
						.findViewById(R.id.txt_question);
				holder.txtTwo = (TextView) convertView
						.findViewById(R.id.txtChoice);
				holder.edAsk = (EditText) convertView
						.findViewById(R.id.ed_ask);
				holder.imgSub = (ImageView)convertView.findViewById(R.id.imgsimulate);
			}
			else if(type==9){
				convertView = inflater.inflate(R.layout.exam_question_back, null);
				holder.txtOne = (TextView)convertView.findViewById(R.id.txtquestiontitle);
				holder.txtTwo = (TextView)convertView.findViewById(R.id.txtyouroptions);
				holder.txtThree = (TextView)convertView.findViewById(R.id.txtsymbol);
				holder.txtFour = (TextView)convertView.findViewById(R.id.txtright);
				holder.txtFive = (TextView)convertView.findViewById(R.id.txtanswer);
				holder.imgSub = (ImageView)convertView.findViewById(R.id.imgtitle);
				holder.imgAnswer = (ImageView)convertView.findViewById(R.id.imganswer);
			}
			else if(type==10 || type==11){
				convertView = inflater.inflate(R.layout.looknoteitems, null);
				holder.txtOne = (TextView)convertView.findViewById(R.id.txtdate);
				holder.txtTwo = (TextView)convertView.findViewById(R.id.txtcontent);
				holder.txtThree = (TextView)convertView.findViewById(R.id.txtdetail);
				holder.imgSub = (ImageView)convertView.findViewById(R.id.imgarrow);
			}
			else if(type==12){
				convertView = inflater.inflate(R.layout.wrong_question_back, null);
				holder.txtOne = (TextView)convertView.findViewById(R.id.txtquestiontitle);
				holder.txtTwo = (TextView)convertView.findViewById(R.id.txtyouroptions);
				holder.txtSix = (TextView)convertView.findViewById(R.id.youroptionscontent);
				holder.txtThree = (TextView)convertView.findViewById(R.id.txtsymbol);
				holder.txtFour = (TextView)convertView.findViewById(R.id.txtright);
				holder.txtSeven = (TextView)convertView.findViewById(R.id.rightoptionscontent);
				holder.txtFive = (TextView)convertView.findViewById(R.id.txtanswer);
				holder.imgSub = (ImageView)convertView.findViewById(R.id.imgtitle);
				holder.imgAnswer = (ImageView)convertView.findViewById(R.id.imganswer);
				holder.imgyour = (ImageView)convertView.findViewById(R.id.youroptionscontent2);
				holder.imgright = (ImageView)convertView.findViewById(R.id.rightoptionscontent2);
			}
			// The tag holds the holder so later binds of this view skip the findViewById lookups.
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Stays null in list mode; every map-mode branch below indexes it, so each type expects a
		// minimum array length.
		String[] obj = null;
		if(type!=0){
			obj = map.get(position);
		}
		// Up to four image URLs per row; each non-null one starts a load into its own ImageView
		// below.
		String imgUrl = null;
		String imgUrl1 = null;
		String imgUrl2 = null;
		String imgUrl3 = null;
		// Order row: obj[0] to obj[2] are shown as text, and a "2" in obj[3] or obj[5] swaps the
		// buy button for txtFour. With obj[3]="2" and obj[5]="0" it shows the ordermore text, and
		// with obj[5]="2" it shows ordercancel.
		if(type==1){
			holder.txtOne.setText(obj[0]);
			holder.txtTwo.setText(obj[1]);
			holder.txtThree.setText(obj[2]);
			if(obj[3].equals("2") || obj[5].equals("2")){
				holder.btnBuy.setVisibility(View.GONE);
				holder.txtFour.setVisibility(View.VISIBLE);
				if(obj[5].equals("2"))
					holder.txtFour.setText(mActivity.getString(R.string.ordercancel));
				else
					holder.txtFour.setText(mActivity.getString(R.string.ordermore));
			}
			else{
				holder.btnBuy.setVisibility(View.VISIBLE);
				holder.txtFour.setVisibility(View.GONE);
			}
			// Listeners are reattached on every bind, so a recycled view always reports its
			// current position.
			holder.btnBuy.setOnClickListener(new TxtClick(position,null));
			holder.txtFour.setOnClickListener(new TxtClick(position,holder.txtFour));
		}
		else if(type==2 || type==4 || type == 5 || type==6 || type==10 || type==11){
			holder.txtOne.setText(obj[0]);
			holder.txtTwo.setText(obj[1]);
			if(type == 10 || type ==11){
				holder.txtThree.setText(obj[2]);
				if(type == 10)
					holder.txtThree.setVisibility(View.GONE);
				if(type == 11)
					holder.imgSub.setVisibility(View.GONE);
			}
		}
		else if(type==3){
			// Only obj[2] and obj[3] are shown; obj[0] and obj[1] are not used by this type.
			holder.txtTwo.setText(obj[2]);
			holder.txtThree.setText(obj[3]);
		}
		else if(type==0){
			// The version text is set only on row 0, and only when there are no sections or the
			// list starts with the check-update entry. It is also skipped when the first entry is
			// the "拍照" label. Other rows clear it, so a reused row 0 view shows none.
			if(CommonClass.listSections == null || list.get(0).equals(context.getString(R.string.checkupdate))){
				if(position==0 && !list.get(0).equals("拍照")){
					holder.txtTwo.setText("当前版本:V"+AndroidUtils.getAppVersionName(context));
				}
				else{
					holder.txtTwo.setText("");
				}
			}
			else{
				if(CommonClass.listSections.size()>0){
					// The title text drops to size 14 when sections exist and the list does not
					// start with the check-update entry.
					holder.txtOne.setTextSize(14);
				}
			}
			// The title comes from the list for every type 0 row, whichever branch ran above.
			holder.txtOne.setText(list.get(position));
		}
		else if(type==7){
			// Multiple-choice row: the box label is obj[0] and the question text is obj[1].
			holder.cbActual.setText(obj[0]);
			holder.txtOne.setText(obj[1]);
		}
		else if(type==8){
			if(obj[2].equals("-1")){
				holder.cbActual.setVisibility(View.GONE);
				holder.edAsk.setVisibility(View.GONE);
				holder.txtOne.setVisibility(View.VISIBLE);
				holder.txtTwo.setVisibility(View.GONE);
			}
			if (obj[2].equals("1") || obj[2].equals("3")) {
				holder.cbActual.setVisibility(View.VISIBLE);
				holder.edAsk.setVisibility(View.GONE);
				holder.txtOne.setVisibility(View.VISIBLE);
				holder.txtTwo.setVisibility(View.VISIBLE);
				holder.txtTwo.setText(obj[0].trim());
				holder.txtOne.setText(obj[1].trim());
				// Kind "1" draws the box as a radio button and kind "3" as a checkbox; obj[3]
				// equal to "0" means unchecked, and obj[4] is the question id sent on click.
				if (obj[2].equals("1"))
					holder.cbActual
							.setButtonDrawable(R.drawable.radiobtn_style);
				else
					holder.cbActual
							.setButtonDrawable(R.drawable.checkbox_style);
				if (obj[3].equals("0"))
					holder.cbActual.setChecked(false);
				else
					holder.cbActual.setChecked(true);
				holder.cbActual.setOnClickListener(new TxtClick(position,
						holder.cbActual, obj[4].trim(), obj[2].trim(),
						holder.txtTwo));
			}
			
			if (obj[2].equals("2")) {
				holder.cbActual.setVisibility(View.GONE);
				holder.txtOne.setVisibility(View.GONE);
				holder.edAsk.setVisibility(View.VISIBLE);
				holder.txtTwo.setVisibility(View.GONE);
				// A reused row keeps its field, so the watcher of the row it showed before goes.
				holder.edAsk.removeTextChangedListener(holder.watcher);
				// For an answer field obj[3] is the question id, and each edit is reported with
				// this row's position.
				holder.watcher = new edTextWacther(obj[3].trim(),position);
				holder.edAsk.addTextChangedListener(holder.watcher);
			}
			String strImage[] = obj[1].trim().split("http://");
			if(strImage.length>1){
				holder.txtOne.setText(strImage[0]);
				imgUrl = "http://"+strImage[1].trim();
			}
			else{
				holder.txtOne.setText(obj[1].trim());
			}
		}else if(type==9){
			// Exam result row: obj[0] is the title and obj[4] the answer, each with an optional
			// trailing image URL, and obj[1] to obj[3] are plain texts.
			holder.txtTwo.setText(obj[1].trim());
			holder.txtThree.setText(obj[2].trim());
			holder.txtFour.setText(obj[3].trim());
			
			String strImage[] = obj[0].trim().split("http://");
			if(strImage.length>1){
				holder.txtOne.setText(strImage[0]);
				imgUrl = "http://"+strImage[1].trim();
			}
			else{
				holder.txtOne.setText(obj[0].trim());
			}
			String strImage1[] = obj[4].trim().split("http://");
			if(strImage1.length>1){
				holder.txtFive.setText(strImage1[0].trim());
				imgUrl1 = "http://"+strImage1[1].trim();
			}
			else{
				holder.txtFive.setText(obj[4].trim());
			}
		}
		else if(type==12){
			// Wrong-question row: obj[7] and obj[11] hold the user's and the right option texts
			// and are shown only when present and not blank. obj[8] and obj[12] may hold their
			// images, of which only the URL part is kept.
			holder.txtTwo.setText(obj[1].trim());
			holder.txtThree.setText(obj[2].trim());
			holder.txtFour.setText(obj[3].trim());
			if(obj.length>=8 && !obj[7].trim().equals("")){
				holder.txtSix.setText(obj[7].trim());
				holder.txtSix.setVisibility(View.VISIBLE);
			}
			else{
				holder.txtSix.setVisibility(View.GONE);
			}
			if(obj.length>=12 && !obj[11].trim().equals("")){
				holder.txtSeven.setText(obj[11].trim());
				holder.txtSeven.setVisibility(View.VISIBLE);
			}
			else{
				holder.txtSeven.setVisibility(View.GONE);
			}
			String strImage[] = obj[0].split("http://");
			if(strImage.length>1){
				holder.txtOne.setText(strImage[0]);
				imgUrl = "http://"+strImage[1];
			}
			else{
				holder.txtOne.setText(obj[0]);
			}
			String strImage1[] = obj[4].split("http://");
			if(strImage1.length>1){
				holder.txtFive.setText(strImage1[0]);
				imgUrl1 = "http://"+strImage1[1];
			}
			else{
				holder.txtFive.setText(obj[4].trim());
			}
			if(obj.length>=9){
				String strImage2[] = obj[8].split("http://");
				if(strImage2.length>1){
					imgUrl2 = "http://"+strImage2[1];
				}
			}
			if(obj.length>=13){
				String strImage3[] = obj[12].split("http://");
				if(strImage3.length>1){
					imgUrl3 = "http://"+strImage3[1];
				}
			}
		}
		
		// The value returned by loadDrawable is drawn right away below, and the callback applies a
		// drawable that arrives later. The tag is the position followed by the slot digit (row 12,
		// slot 0 gives "120"), so each of the four slots has its own tag per row.
		Drawable cachedImage = null;
		if (imgUrl != null && imgUrl.trim().length() > 0) {
			holder.imgSub.setTag(position+"0");
			cachedImage = asyncImageLoader.loadDrawable(mActivity,imgUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// Finds the view by tag in listView, so the image goes to whichever
							// attached view now carries this row's tag; if none does, it is
							// dropped and no message is sent.
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(position+"0");
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag
										.setBackgroundDrawable(imageDrawable);
								// Empty message 500 is sent once for each image applied by the
								// callback.
								handler.sendEmptyMessage(500);
							}
						}
					});
		}
		
		
		Drawable cachedImage1 = null;
		if (imgUrl1 != null && imgUrl1.trim().length()>0) {
			// Slot 1 is the answer image, tagged with suffix "1".
			holder.imgAnswer.setTag(position+"1");
			cachedImage1 = asyncImageLoader.loadDrawable(mActivity,imgUrl1,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(position+"1");
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag
										.setBackgroundDrawable(imageDrawable);
								handler.sendEmptyMessage(500);
							}
						}
					});
		}
		
		Drawable cachedImage2 = null;
		if (imgUrl2 != null && imgUrl2.trim().length()>0) {
			// Slot 2 is the user's option image in type 12 rows.
			holder.imgyour.setTag(position+"2");
			cachedImage2 = asyncImageLoader.loadDrawable(mActivity,imgUrl2,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(position+"2");
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag
										.setBackgroundDrawable(imageDrawable);
								handler.sendEmptyMessage(500);
							}
						}
					});
		}
		
		Drawable cachedImage3 = null;
		if (imgUrl3 != null && imgUrl3.trim().length()>0) {
			// Slot 3 is the right option image in type 12 rows.
			holder.imgright.setTag(position+"3");
			cachedImage3 = asyncImageLoader.loadDrawable(mActivity,imgUrl3,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(position+"3");
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag
										.setBackgroundDrawable(imageDrawable);
								handler.sendEmptyMessage(500);
							}
						}
					});
		}
		// Scales the question image to 300 dip wide, keeping its aspect ratio. Kind "1" reads the
		// width from obj[6] and the height from obj[5], and kind "-1" reads them from obj[3] and
		// obj[4]. A 600 by 400 image gives 400*300/600 = 200 dip high.
		if(type==8 || type==9){
			if(cachedImage!=null){
				if(obj[2].trim().equals("1")){
					if(obj.length>=7 && !obj[5].equals("")){
						int widepx = Integer.parseInt(obj[6].trim());
						int heightpx = Integer.parseInt(obj[5].trim());
						int height = (int) (((float)(heightpx*300))/widepx);
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dip2px(mActivity, 300),dip2px(mActivity, height));    
						params.gravity=Gravity.CENTER;
						holder.imgSub.setLayoutParams(params);
						// 选择题目
						holder.imgSub.setVisibility(View.VISIBLE);
						holder.imgSub.setBackgroundDrawable(cachedImage);
					}
				}
				else if(obj[2].trim().equals("-1")){
					if(obj.length>=5){
						int widepx = Integer.parseInt(obj[3].trim());
						int heightpx = Integer.parseInt(obj[4].trim());
						int height = (int) (((float)(heightpx*300))/widepx);
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dip2px(mActivity, 300),dip2px(mActivity, height));    
						params.gravity=Gravity.CENTER;
						holder.imgSub.setLayoutParams(params);
						holder.imgSub.setVisibility(View.VISIBLE);
						holder.imgSub.setBackgroundDrawable(cachedImage);
					}
				}
				// Runs whether or not a size was set above, so any returned image is shown;
				// without one, the view is hidden until the callback.
				holder.imgSub.setVisibility(View.VISIBLE);
				holder.imgSub.setBackgroundDrawable(cachedImage);
			}
			else{
				holder.imgSub.setVisibility(View.GONE);
			}			
		}
		// The type 9 answer image is shown at its layout's size, without scaling.
		if(type==9){
			if(cachedImage1!=null){
				holder.imgAnswer.setVisibility(View.VISIBLE);
				holder.imgAnswer.setBackgroundDrawable(cachedImage1);
			}
			else{
				holder.imgAnswer.setVisibility(View.GONE);
			}
		}
		if(type==12){
			if(cachedImage != null){
				// Question image: width from obj[5], height from obj[6]; Integer.parseInt throws
				// if either is not a number.
				int widepx = Integer.parseInt(obj[5].trim());
				int heightpx = Integer.parseInt(obj[6].trim());
				int height = (int) (((float)(heightpx*300))/widepx);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dip2px(mActivity, 300),dip2px(mActivity, height));    
				params.gravity=Gravity.CENTER;
				holder.imgSub.setLayoutParams(params);
				holder.imgSub.setVisibility(View.VISIBLE);
				holder.imgSub.setBackgroundDrawable(cachedImage);
			}
			else{
				holder.imgSub.setVisibility(View.GONE);
			}
			
			if(cachedImage1!=null){
				// Answer image reads the height before the width (obj[15], then obj[16]), so the
				// array needs at least 17 entries when this image is shown.
				int widepx = Integer.parseInt(obj[16].trim());
				int heightpx = Integer.parseInt(obj[15].trim());
				int height = (int) (((float)(heightpx*300))/widepx);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dip2px(mActivity, 300),dip2px(mActivity, height));    
				params.gravity=Gravity.CENTER;
				holder.imgAnswer.setLayoutParams(params);
				holder.imgAnswer.setVisibility(View.VISIBLE);
				holder.imgAnswer.setBackgroundDrawable(cachedImage1);
			}
			else{
				holder.imgAnswer.setVisibility(View.GONE);
			}			
			
			if(cachedImage2!=null){
				// User's option image: width from obj[9], height from obj[10].
				int widepx = Integer.parseInt(obj[9].trim());
				int hightpx = Integer.parseInt(obj[10].trim());
				int height = (int) (((float)(hightpx*300))/widepx);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dip2px(mActivity, 300),dip2px(mActivity, height));    
				params.gravity=Gravity.CENTER;
				holder.imgyour.setLayoutParams(params);
				holder.imgyour.setVisibility(View.VISIBLE);
				holder.imgyour.setBackgroundDrawable(cachedImage2);
			}
			else{
				holder.imgyour.setVisibility(View.GONE);
			}
			
			if(cachedImage3!=null){
				System.out.print(obj[10].trim());
				holder.imgright.setVisibility(View.VISIBLE);
				holder.imgright.setBackgroundDrawable(cachedImage3);
				// Right option image: width from obj[13], height from obj[14].
				int widepx = Integer.parseInt(obj[13].trim());
				int hightpx = Integer.parseInt(obj[14].trim());
				int height = (int) (((float)(hightpx*300))/widepx);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dip2px(mActivity, 300),dip2px(mActivity, height));    
				params.gravity=Gravity.CENTER;
				holder.imgright.setLayoutParams(params);
			}
			else{
				holder.imgright.setVisibility(View.GONE);
			}			
		}
		return convertView;
	}
	
	// 点击事件内部类
	class TxtClick implements View.OnClickListener {
		private int position;
		private CheckBox cb;
		private String questionId;
		private String typeId;
		private TextView txt;
		private TxtClick(int position, CheckBox cb, String questionId,
				String typeId, TextView tv) {
			super();
			this.position = position;
			this.cb = cb;
			this.questionId = questionId;
			this.typeId = typeId;
			this.txt = tv;
		}
		private TxtClick(int position,TextView txt){
			this.position = position;
			this.txt = txt; 
		}
		@Override
		public void onClick(View v) {
			String[] obj = null;
			Message msg;
			switch(v.getId()){
			// Message 200 carries only the row position in arg1.
			case R.id.btnbuy:
				msg= handler.obtainMessage();
				msg.what = 200;
				msg.arg1 = position;
				handler.sendMessage(msg);
				break;
			case R.id.txtordermore:
				// Reads the row again from the map at click time and sends its obj[0] as the
				// message object.
				obj = map.get(position);
				msg= handler.obtainMessage();
				msg.what = 100;
				msg.obj = obj[0];
				handler.sendMessage(msg);
				break;
			case R.id.cbquestion:
				msg = handler.obtainMessage();
				// Single-choice clicks always send 110. Other clicks send 112 when the box is now
				// checked and 113 when it is now unchecked, since the box toggles before the
				// listener runs.
				if(typeId.equals("1")){ // 单选题
					msg.what = 110;
				}else if(cb.isChecked()){ // 复选题
					msg.what = 112;
				}else{
					msg.what = 113;
				}
				msg.arg1 = position;
				Bundle bundle = new Bundle();
				bundle.putString("questionId", questionId);
				// The choice is the first character of the label; "B. 42" gives "B", and an empty
				// label makes substring throw.
				bundle.putString("choice",txt.getText().toString().substring(0,1));
				bundle.putString("typeId", typeId);
				msg.setData(bundle);
				handler.sendMessage(msg);
				break;
				default:
					break;
			}
		}
	}
	/**
	 * Each type fills only the fields its layout looks up; the rest stay null.
	 */
	class ViewHolder {
		TextView txtOne;
		TextView txtTwo;
		TextView txtThree;
		TextView txtFour;
		TextView txtFive;
		TextView txtSix;
		TextView txtSeven;
		Button btnBuy;
		RadioButton rb;
		ImageView imgSub;
		ImageView imgAnswer;
		ImageView imgyour;
		ImageView imgright;
		CheckBox cbRecord;
		CheckBox cbActual;
		RadioGroup rg;
		EditText edAsk;
		/**
		 * Kept so a recycled row can remove its old watcher before adding the new one.
		 */
		edTextWacther watcher;
	}
	
	class edTextWacther implements TextWatcher {
		private String questionId;
	 
		private int position;
	 
		public edTextWacther(String questionId,int position) {
			this.questionId = questionId;
			this.position = position;
		}
	 
		/**
		 * Sends message 111 after every change with the full current text, the question id and the
		 * row position.
		 */
		public void afterTextChanged(Editable s) {
			Message msg = handler.obtainMessage();
			msg.what = 111;
			msg.arg1 = position;
			Bundle bundle = new Bundle();
			bundle.putString("answer", s.toString());
			bundle.putString("questionId", questionId);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	 
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	 
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
