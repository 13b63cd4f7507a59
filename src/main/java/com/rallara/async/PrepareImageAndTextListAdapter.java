/*
 * Feeds a list or grid with rows that show a remote image above a text line. getView reuses row
 * views through a Holder kept in the view tag, sizes the image from the item's text2 and text3
 * fields against ShouYeActivity.widthP, and asks AsyncImageLoader for the drawable. A cached
 * drawable is shown at once. Otherwise the image stays hidden until the loader's callback finds
 * the row again by its position tag, in whichever of the list or grid was passed in.
 */
package com.rallara.async;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallara.R;
import com.rallara.activity.ShouYeActivity;
import com.rallara.util.DensityUtil;

import java.util.List;

/** 
  * @ClassName: PrepareImageAndTextListAdapter
  * @Description: 包含图片和文字的数据适配器
  *
  */
public class PrepareImageAndTextListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ImageAndText> listData;
	private Context context;
	private int layoutType=0;//0代表第一种布局
	private GridView gridView;
	private PullToRefreshListView listView;
	private Handler handler;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	Holder holder=null;

	private AsyncImageLoader asyncImageLoader;

	/**
	 * 带有listview的
	 */
	public PrepareImageAndTextListAdapter(Activity activity, List<ImageAndText> listData, PullToRefreshListView listView, int layoutType, Handler handler) {
		this.listView=listView;
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(activity);
		context = activity;
		this.layoutType=layoutType;
		this.handler=handler;
		this.listData = listData;
	}
	public PrepareImageAndTextListAdapter(Activity activity, List<ImageAndText> listData, GridView gridView,int layoutType,Handler handler) {
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(activity);
		context = activity;
		this.handler=handler;
		this.layoutType=layoutType;
		this.gridView=gridView;
		this.listData = listData;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			if(layoutType==0){
				convertView = inflater.inflate(R.layout.news_content_item, null);
				holder.imageView=(ImageView)convertView.findViewById(R.id.imgnews);
				holder.textView1=(TextView)convertView.findViewById(R.id.txtcontent);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageAndText imageAndText = (ImageAndText) getItem(position);
		Drawable cachedImage = null;
		String imageUrl=imageAndText.getImageUrl();
	
		// Tagging the image with its position lets the async callback find this row later. Once a
		// recycled row is rebound, its tag changes, so a late image for the old position is not
		// put on the reused row.
		holder.imageView.setTag(position+"");
		if(imageUrl!=null&&imageUrl.trim().length()>0){
			try{
				
				// text2 and text3 are read as the image width and height in dp. A width under
				// widthP is converted as is. A wider one becomes widthP-20 and its height is
				// scaled by the same ratio: with widthP 720, text2 1000 and text3 500, the width
				// is 700 and the height is dip2px of 350. A non-numeric field is caught below and
				// leaves the view's layout params unchanged.
				if(Integer.parseInt(imageAndText.getText2())<ShouYeActivity.widthP){
					holder.imageView.setLayoutParams(
							new LinearLayout.LayoutParams(DensityUtil.dip2px(context,Integer.parseInt(imageAndText.getText2())),DensityUtil.dip2px(context,Integer.parseInt(imageAndText.getText3()))));
				}else{
					
					holder.imageView.setLayoutParams(
							new LinearLayout.LayoutParams(ShouYeActivity.widthP-20,DensityUtil.dip2px(context,
									(int)(Integer.parseInt(imageAndText.getText3())*(((float)(ShouYeActivity.widthP-20)/Integer.parseInt(imageAndText.getText2())))))));
				}
				
			}catch (Exception e) {
			}
			//下载图片
			cachedImage = asyncImageLoader.loadDrawable(context, imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
								// listView is set only by the first constructor and gridView only
								// by the second, so the non-null one is the container searched.
								ImageView imageView = (ImageView) (listView!=null?listView:gridView).findViewWithTag(
										position+""); 
								if (imageView != null && imageDrawable!=null) {  
									// Set as the background, the drawable is stretched to the
									// layout params chosen above rather than drawn at its own
									// size.
									imageView.setBackgroundDrawable(imageDrawable);  
									imageView.setVisibility(View.VISIBLE);
								}
							
						}
					});
		}
		
		// Null means no cached drawable was ready or the URL was blank, so the view is hidden
		// until the callback shows it.
		if (cachedImage != null) {
			holder.imageView.setBackgroundDrawable(cachedImage);
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		if(layoutType==0){
			holder.textView1.setText(imageAndText.getText1());
		}
		return convertView;
	}

	/**
	 * getView fills in only imageView and textView1.
	 */
	class Holder{
		ImageView imageView;//该项缩略图
		TextView textView1,textView2,textView3,textView4,textView5;
		LinearLayout lin;
		ImageView imgDel;
		Button btnAddShopping,btnNowBuy;
		TextView textFree;
	}
	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	class Click implements View.OnClickListener{
		private int position;
		private ImageView img;
		private ImageView imageView;
		private ImageAndText imgTxt;
		private String id;
		
		private LinearLayout lin;
		private TextView txt;
		private Click(int position,TextView txt,ImageView imageView,ImageAndText imgTxt){
			this.position=position;
			this.txt=txt;
			this.imageView=imageView;
			this.imgTxt=imgTxt;
		}
		private Click(int position,LinearLayout lin,String id){
			this.position=position;
			this.lin=lin;
			this.id=id;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			
			default:
				break;
			}
		}
		
	}
}
