/*
 * Binds ImageAndText items into one of several row layouts chosen by type: a course card (0, 3, 6,
 * 7, 8), a news row (1, 2, 4) or a topic tile (5). getView inflates a row once and keeps its views
 * in a Holder, then asks AsyncImageLoader for the image and shows a placeholder for its type,
 * fills the text, and attaches Click listeners. Click turns taps into Handler messages whose what
 * code and arguments depend on the tapped view's id and on type. The image callback finds its row
 * again through a position tag on the image view.
 */
package com.rallara.async;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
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
import com.rallara.activity.Cfa_One_Course;

import java.util.List;

public class ImageAndTextListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ImageAndText> listData;// 数据
	private PullToRefreshListView listView;// 布局中的listview
	private AsyncImageLoader asyncImageLoader;
	private Context context;
	private GridView gridView;
	/**
	 * Chooses the layout, the placeholder image, the text binding and the message sent on click;
	 * only the constructors set it.
	 */
	private int type=0;
	/**
	 * Holds the row last bound; every getView call reassigns it.
	 */
	Holder holder=null;
	private Handler handler;

	/**
	 * List constructor: gridView stays null, and the image callback searches gridView only for
	 * type 5, so the other types find their rows in listView.
	 */
	public ImageAndTextListAdapter(Activity activity,
			List<ImageAndText> listData, PullToRefreshListView listView,
			int type ,Handler handler) {
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(activity);
		context = activity;
		this.type=type;
		this.handler = handler;
		this.listData = listData;
	}
	/**
	 * Grid constructor: listView stays null, so image callbacks can reach rows only for type 5.
	 */
	public ImageAndTextListAdapter(Activity activity,
			List<ImageAndText> listData, GridView gridView,
			int type ,Handler handler) {
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(activity);
		context = activity;
		this.handler = handler;
		this.type=type;
		this.gridView=gridView;
		this.listData =listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) {
			holder = new Holder();
			if (type ==0||type == 3||type==6||type==7||type==8) {
				convertView = inflater.inflate(R.layout.cfa_one_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imgcfa);
				holder.textView1 = (TextView) convertView.findViewById(R.id.txtcfatitle);
				holder.textView2 = (TextView) convertView.findViewById(R.id.txtcfaprice);
				holder.textView3 = (TextView) convertView.findViewById(R.id.cfaintroduction);
				holder.textFree = (TextView) convertView.findViewById(R.id.txtfree);
				holder.btnNowBuy = (Button) convertView.findViewById(R.id.imgnowbuy);
				holder.btnAddShopping = (Button) convertView.findViewById(R.id.imgshopping);
				holder.lin = (LinearLayout) convertView.findViewById(R.id.linchapters);
				holder.textView4 = (TextView) convertView.findViewById(R.id.chaptersnum);
				holder.imgDel = (ImageView) convertView.findViewById(R.id.imgdel);
				holder.textView5 = (TextView) convertView.findViewById(R.id.txttime);
			}if (type == 1||type==2||type==4) {
				convertView = inflater.inflate(R.layout.news_hot_item , null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imgnews);
				holder.textView1 = (TextView) convertView.findViewById(R.id.newstitle);
			}else if (type == 5) {
				convertView = inflater.inflate( R.layout.topic_item,
						null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imgV);
				holder.textView1 = (TextView) convertView.findViewById(R.id.txtcontent);
				holder.textView2 = (TextView) convertView.findViewById(R.id.txttest);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 相对应的数据

		final ImageAndText imageAndText = (ImageAndText) getItem(position);

		// 获得图片的url
		String imageUrl = imageAndText.getImageUrl();

		// Holds only what loadDrawable returns at once; when it is null the row shows a
		// placeholder and the callback may set the image later.
		Drawable cachedImage = null;
		/**
		 * 先要判断一下当前位置是否是Video第一个,如果是则不去处理图片,后面需要设置其图片背景,
		 * 否则加载网络图片设置背景则会出现问题,这时网络图片的路径为null
		 */
		boolean boo = false;
		// The flag is true only for type 0 at position 0; every other row with a non-null URL goes
		// to the loader.
		if (type == 0) {
			boo = (position == 0);
		} else {
			boo = false;
		}
		// The position tag lets the async callback find this row's ImageView. Once the row is
		// reused for another position, with or without an image, the tag changes, and a late image
		// for the old position no longer lands on it.
		holder.imageView.setTag(position + "");
		// 如果不是显示视图的第一帧所在的位置并且图片的url为不为空的话则采用异步加载
		if (!boo && imageUrl != null) {

			cachedImage = asyncImageLoader.loadDrawable(context, imageUrl,
					new AsyncImageLoader.ImageCallback() {

						// Runs when the image arrives. If the row was reused and its image view
						// now has another position tag, findViewWithTag returns null and the image
						// is dropped, as is a null drawable.
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag;
							if (type!=5) {
								imageViewByTag = (ImageView) listView
										.findViewWithTag(position + "");
							}else {
								imageViewByTag = (ImageView) gridView
										.findViewWithTag(position + "");
							}
							if (imageViewByTag != null && imageDrawable != null) {

								imageViewByTag
										.setBackgroundDrawable(imageDrawable);
							}
						}
					});
		}

		// 如果获取不到图片或是正在显示视频的第一帧
		if (type == 0) {
			// Row 0 of type 0 always gets the mianfei drawable; other rows get the cached image or
			// the chanpin placeholder.
			if (position==0) {
				holder.imageView.setBackgroundResource(R.drawable.mianfei);
			}else if (cachedImage == null) {
				holder.imageView.setBackgroundResource(R.drawable.chanpin);
			}else {
				holder.imageView.setBackgroundDrawable(cachedImage);
			}
		} else {
			if (cachedImage == null) {
				if (type==5) {
					holder.imageView.setBackgroundResource(R.drawable.moniti);
				}else if (type==1) {
					holder.imageView.setBackgroundResource(R.drawable.xinwen);
				}else if (type==2) {
					// Type 2 sets its placeholder as image content with 10 px padding rather than
					// as background, unlike the other types.
					holder.imageView.setImageResource(R.drawable.xinxi);
					holder.imageView.setPadding(10, 10, 10, 10);
				}else if (type==4) {
					holder.imageView.setBackgroundResource(R.drawable.zhishidian);
				}else if (type == 3||type==6||type==7) {
					holder.imageView.setBackgroundResource(R.drawable.chanpin);
				}else if (type == 8) {
					holder.imageView.setBackgroundResource(R.drawable.mianfei);
				}
			} else {
				holder.imageView.setBackgroundDrawable(cachedImage);
			}
		}

		// 文字内容
		if (type == 0||type==3||type==6||type==7||type==8) 
		{
			if (type == 0) {
				// The first row of type 0 becomes the free card only when Cfa_One_Course.videoUrl
				// is set. The else branch shows every view the first branch hides, because reused
				// rows keep their old visibility.
				if (position ==0&&Cfa_One_Course.videoUrl!=null) {
					holder.btnAddShopping.setVisibility(View.GONE);
					holder.btnNowBuy.setVisibility(View.GONE);
					holder.textView2.setVisibility(View.GONE);
					holder.textFree.setVisibility(View.VISIBLE);
					holder.textFree.setText("无需注册、缴费、即可领略名师风采，体验CFA课程");
					holder.textView3.setVisibility(View.GONE);
					
				}else {
					holder.textFree.setVisibility(View.GONE);
					holder.btnAddShopping.setVisibility(View.VISIBLE);
					holder.btnNowBuy.setVisibility(View.VISIBLE);
					holder.textView2.setVisibility(View.VISIBLE);
					holder.textView3.setVisibility(View.VISIBLE);
				}
			}
			
			// Type 8 puts text2 in the introduction slot and hides the price, the free text and
			// both buttons; textView2 still receives the price text below but stays hidden.
			if (type==8) 
			{
				holder.btnAddShopping.setVisibility(View.GONE);
				holder.btnNowBuy.setVisibility(View.GONE);
				holder.textView2.setVisibility(View.GONE);
				holder.textFree.setVisibility(View.GONE);
				holder.textView3.setText(imageAndText.getText2());
			}else {
				holder.textView3.setText(imageAndText.getText3());
			}
			holder.textView1.setText(imageAndText.getText1());
			holder.textView2.setText("￥"+imageAndText.getText2());
			
			if (type == 3||type==6||type==7) {
				// A text5 of "-1" means no chapter strip. Any other value is shown as the count,
				// and tapping the strip sends text4 as the id.
				if (!imageAndText.getText5().equals("-1")) {
					holder.lin.setVisibility(View.VISIBLE);
					holder.textView4.setText(imageAndText.getText5());
					holder.lin.setOnClickListener(new Click(position, holder.lin, imageAndText.getText4()));
				}else {
					holder.lin.setVisibility(View.GONE);
					// A reused row drops the count and the chapter of the row it showed before.
					holder.textView4.setText("");
					holder.lin.setOnClickListener(null);
				}
				
				// Type 3 keeps the strip visible even for "-1", though it then has no text and no
				// listener.
				if (type==3) {
					holder.lin.setVisibility(View.VISIBLE);
				}
				if (type==6||type==7) {
					// linbuy and lintime are not kept in Holder, so they are looked up again on
					// each bind.
					convertView.findViewById(R.id.linbuy).setVisibility(View.GONE);
					if (type == 6) {
						holder.imgDel.setVisibility(View.VISIBLE);
						holder.imgDel.setOnClickListener(new Click(position, null, holder.imgDel, imageAndText));
					}
					if (type==7) {
						holder.textView5.setText(imageAndText.getText8());
						convertView.findViewById(R.id.lintime).setVisibility(View.VISIBLE);
					}
				}
			}
			// New Click objects on every bind replace the previous row's listeners and capture
			// this position and item.
			holder.imageView.setOnClickListener(new Click(position, null, holder.imageView, imageAndText));
			holder.textView1.setOnClickListener(new Click(position, holder.textView1, null, imageAndText));
			holder.textView3.setOnClickListener(new Click(position, holder.textView3, null, imageAndText));
			holder.btnAddShopping.setOnClickListener(new Click(position, null, null, imageAndText));
			holder.btnNowBuy.setOnClickListener(new Click(position, null, null, imageAndText));
		}else if (type==1||type==2||type==4) {
			holder.textView1.setText(imageAndText.getText1());
			if (type==2||type==4) {
				// Inflating the news layout fills no textView2, so types 2 and 4 look it up here
				// on every bind.
				holder.textView2 = (TextView) convertView.findViewById(R.id.txtmessagetime);
				holder.textView2.setVisibility(View.VISIBLE);
				holder.textView2.setText(imageAndText.getText2());
				if (type==4) {
					holder.textView1.setTextColor(Color.rgb(0, 0, 255));
				}
			}
		}else if (type==5) {
			holder.textView1.setText(imageAndText.getText1());
			holder.textView2.setText(imageAndText.getText2()+"人");
			// On a topic tile only the image is clickable; Click sends what=100 with the position.
			holder.imageView.setOnClickListener(new Click(position, holder.textView1, holder.imageView, null));
		}
		return convertView;
	}

	/**
	 * Views of one inflated row; which fields are set depends on the layout, and a news row has
	 * only imageView and textView1 from inflation.
	 */
	class Holder {
		ImageView imageView;
		TextView textView1, textView2, textView3, textView4, textFree,textView5;
		Button btnAddShopping, btnNowBuy;
		LinearLayout lin;
		ImageView imgDel;
	}

	// 监听事件
	class Click implements View.OnClickListener {
		/**
		 * The constructor used decides which fields are set: the item for row views, or the strip
		 * and chapter id for the chapter strip.
		 */
		private int position;
		private ImageView imageView;
		private TextView txt;
		private ImageAndText imgTxt;
		private LinearLayout lin;
		private String id;
		private ImageView img;

		private Click(int position, TextView txt, ImageView imageView,
				ImageAndText imgTxt) {
			this.position = position;
			this.txt = txt;
			this.imageView = imageView;
			this.imgTxt = imgTxt;
		}
		private Click(int position,LinearLayout lin,String id) {
			this.position = position;
			this.lin = lin;
			this.id = id;
		}
		@Override
		public void onClick(View v) {
			Message msg=null;
			// One listener class serves images, titles, introductions, buttons, chapter strips and
			// delete icons, told apart by the clicked view's id.
			switch (v.getId()) {
			case R.id.imgcfa:
			case R.id.txtcfatitle:
			case R.id.cfaintroduction:
				// Type 0: when a video URL is set, row 0 sends what=100, and other rows send 110
				// with text4 in obj and the position in arg1. When no URL is set, every row sends
				// 110.
				if (type ==0) {
					if (Cfa_One_Course.videoUrl!=null) 
					{
						if (position!=0) {
							msg = handler.obtainMessage();
							msg.obj = imgTxt.getText4();
							msg.arg1 = position;
							msg.what = 110;
						}else {
							msg = handler.obtainMessage();
							msg.what = 100;
						}
					}else {
						msg = handler.obtainMessage();
						msg.obj = imgTxt.getText4();
						msg.arg1 = position;
						msg.what = 110;
					}
				}else if (type == 3||type==6||type==7) {
					if (imgTxt.getText5().equals("-1")) {
						msg = handler.obtainMessage();
						msg.obj = imgTxt.getText4();
						msg.what = 110;
					}else {
						msg = handler.obtainMessage();
						msg.arg1 = position;
						msg.what = 120;
					}
				}else if (type==8) {
					msg = handler.obtainMessage();
					msg.arg1 = position;
					msg.what = 110;
				}
				handler.sendMessage(msg);
				break;
			case R.id.imgnowbuy:
				msg = handler.obtainMessage();
				msg.arg1 = position;
				msg.what = 220;
				handler.sendMessage(msg);
				break;
			case R.id.imgshopping:
				// The cart button sends what=210 only for types 0 and 3; other types ignore it.
				if (type ==0||type==3) {
					msg = handler.obtainMessage();
					msg.what = 210;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
				break;
			case R.id.linchapters:
				msg  = handler.obtainMessage();
				msg.obj = id;
				msg.what = 140;
				msg.arg1 = position;
				handler.sendMessage(msg);
				break;
			case R.id.imgdel:
				msg = handler.obtainMessage();
				msg.obj = imgTxt.getText1();
				// text4 must parse as an integer here, or Integer.valueOf throws
				// NumberFormatException; the title goes in obj and the position in arg2.
				msg.arg1 = Integer.valueOf(imgTxt.getText4());
				msg.arg2 = position;
				msg.what = 210;
				handler.sendMessage(msg);
				break;
			case R.id.imgV:
				msg = handler.obtainMessage();
				msg.what = 100;
				msg.arg1 = position;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}
}
