/*
 * Binds rows in one of four layouts chosen by type: type 0 shows strings from list with drawable
 * ids from imageId, and types 1 to 3 show string arrays from map, looked up by position. getCount,
 * getItem and getView each pick their data source by type. getView inflates a row once, keeps its
 * views in a ViewHolder through the view tag, and fills them on every call. With the Handler
 * constructor, CheckChange posts what=10 carrying a radio button's id.
 */
package com.rallara.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallara.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAdapter extends BaseAdapter {
	private ArrayList<String> list;
	/**
	 * Picks the layout and data source: 0 uses list and imageId, and 1, 2 and 3 use map. It is set
	 * only by the constructors.
	 */
	private int type = 0;
	private int temp = -1;
	private Context context;
	/**
	 * Read by position in type 0, so it needs at least as many entries as list.
	 */
	private int[] imageId;
	private LayoutInflater inflater;// 获得系统服务的对象，将一个布局描述文件转换为一个View对象
	/**
	 * getView reads map.get(position), so keys run from 0 to size minus one. Each array holds two
	 * strings (the first and second text view) or three for type 2, which adds the answer.
	 */
	private HashMap<Integer, String[]> map;
	private Handler handler;
	private Activity mActivity;

	public VideoAdapter(Context context, ArrayList<String> list,
			int[] imageId) {
		this.context = context;
		this.list = list;
		this.imageId = imageId;
		inflater = LayoutInflater.from(context);
	}

	public VideoAdapter(Context context, HashMap<Integer, String[]> map, int type) {
		this.context = context;
		this.map = map;
		this.type = type;
		this.inflater = LayoutInflater.from(context);
	}
	public VideoAdapter(Context context, HashMap<Integer, String[]> map, int type,Handler handler) {
		this.context = context;
		this.map = map;
		this.type = type;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Holds the row most recently bound; getView reassigns it on every call, so it carries nothing
	 * between rows.
	 */
	ViewHolder vh = null;

	@Override
	public int getCount() {
		int len = 0;
		if (type == 1 || type == 2||type == 3) {
			len = map.size();
		} else {
			len = list.size();
		}
		return len;
	}

	@Override
	public Object getItem(int position) {
		Object o;
		if (type == 1 || type == 2||type == 3) {
			// Map modes return a copy of the whole map, not the row at position.
			o=map.clone();
		} else {
			o=list.get(position);
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView brings its ViewHolder back through the tag, so type must stay
		// fixed while views are reused: each layout fills different holder fields.
		if (convertView == null) {
			vh = new ViewHolder();
			if (type == 0) {
				convertView = inflater.inflate(R.layout.pop_list_item, null);
				vh.txtCheck = (TextView) convertView
						.findViewById(R.id.title);
				vh.imgSub = (ImageView) convertView
						.findViewById(R.id.img);
			} else if (type ==1){
				convertView = inflater.inflate(R.layout.looknoteitem, null);
				vh.txtCheck = (TextView) convertView
						.findViewById(R.id.txtdate);
				vh.txtFinish = (TextView) convertView
						.findViewById(R.id.txtcontent);
			}else if (type ==2){
				convertView = inflater.inflate(R.layout.askquestionitem, null);
				vh.txtCheck = (TextView) convertView
						.findViewById(R.id.txtdate);
				vh.txtFinish = (TextView) convertView
						.findViewById(R.id.txtask);
				vh.txtAnswer = (TextView) convertView.findViewById(R.id.txtanswer);
			}else if (type==3) {
				convertView = inflater.inflate(R.layout.questionitem, null);
				vh.cbActual = (CheckBox) convertView.findViewById(R.id.cbquestion);
				vh.cbActual.setVisibility(android.view.View.VISIBLE);
				vh.txtCheck = (TextView) convertView.findViewById(R.id.txt_question);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
        if (type == 0) {
			vh.txtCheck.setText(list.get(position));
			vh.imgSub.setBackgroundResource(imageId[position]);
		} else if (type==1||type==2) {
			String[] value=map.get(position);
			vh.txtCheck.setText(value[0]);
			
			vh.txtFinish.setText(value[1]);
			
			if (type==2) {
				
				vh.txtAnswer.setText(value[2]);
			}
		}else if (type==3) {
			String[] value=map.get(position);
			vh.cbActual.setText(value[0]);
			vh.txtCheck.setText(value[1]);
		}
		return convertView;
	}

	
	class ViewHolder {
		CheckBox cbActual,cbRecord;
		TextView txtCheck,txtFinish,txtAnswer;
		ImageView imgSub;
		RadioButton rb;
		RadioGroup rg;
		int position;
	}
	class TxtClick implements View.OnClickListener {
		private CheckBox cb;
		private RadioButton rb;
		private int position,size;
		private ImageView img;

		private TxtClick(int position, RadioButton rb,int size) {
			this.position = position;
			this.rb = rb;
			this.size = size;
		}

		@Override
		public void onClick(View v) {
		}
	}
	class CheckChange implements CompoundButton.OnCheckedChangeListener {
		private RadioButton rb;
		public CheckChange(RadioButton rb) {
			this.rb=rb;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int num=rb.getId();
			Message msg=handler.obtainMessage();
			msg.what=10;
			msg.arg1=num;
			handler.sendMessage(msg);
			
			
		}
		
	}
}
