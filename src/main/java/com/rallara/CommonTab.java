/*
 * A base TabActivity that fills a TabHost with indicator views and per-tab content, and can add
 * swipe navigation between tabs. init or init1 must run first, because it sets the host and the
 * tab count that the swipe actions read. isOpenGesture(true) builds the detector, and after that
 * dispatchTouchEvent and onTouchEvent feed every touch to it.
 */
package com.rallara;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.rallara.Interface.GestureListener;

import java.util.HashMap;

public class CommonTab extends TabActivity {

	private LayoutInflater mLayoutInflater;
	private TabHost m_tabHost;
	private int index = 0;
	private int count;
	
	private GestureDetector gestureDetector;
	private GestureListener gestureListener;
	private boolean isBol = false;
	
	 /**
	  * Swipes wrap around. With four tabs, going back from tab 0 selects tab 3, and going forward
	  * from tab 3 selects tab 0.
	  */
	 GestureListener.GestureListenerAction action = new GestureListener.GestureListenerAction() {
		
		@Override
		public void beforeActivity() {
			index = m_tabHost.getCurrentTab();
			if (index <= 0) {
				index = count-1;
				m_tabHost.setCurrentTab(index);
			}else {
				index--;
				m_tabHost.setCurrentTab(index);
			}
		}
		
		@Override
		public void afterActivity() {
			index = m_tabHost.getCurrentTab();
			if (index >= count-1) {
				index = 0;
				m_tabHost.setCurrentTab(index);
			}else {
				index++;
				m_tabHost.setCurrentTab(index);
			}
		}
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	
	
	/**
	 * isBol guards the touch handlers, which would otherwise dereference a null gestureDetector.
	 */
	protected void isOpenGesture(boolean bol) {
		if (bol) {
			isBol= true;
			gestureListener =  new GestureListener(this, action);
			gestureDetector =  new GestureDetector(gestureListener);
		}
	}

	// 初始化整个Tab控件
	protected void init(HashMap<Integer, String[]> map, String[] convalue, int[] img, Class[] c, OnTabChangeListener tabListener, int layout, TabHost tabHost) {
		// convalue sets the tab count, so c, and img when it is non-null, need at least that many
		// entries. Exceptions are only printed, and any tabs already added stay in place.
		try {
			this.m_tabHost = tabHost;
			mLayoutInflater = LayoutInflater.from(this);
			count = convalue.length;
			// 添加每个Tab的视图和意图
			for (int i = 0; i < count; i++) {
				TabSpec tabSpec = m_tabHost.newTabSpec(convalue[i]).setIndicator(getTabItemView(i, convalue, img, layout)).setContent(getTabItemIntent(i, c, map));
				m_tabHost.addTab(tabSpec);
			}
			m_tabHost.setCurrentTab(0);
			// The listener is attached after tab 0 is selected, so that initial selection does not
			// reach it.
			m_tabHost.setOnTabChangedListener(tabListener);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// 初始化整个Tab控件
	protected void init1(String[] convalue, TabHost tabHost,OnTabChangeListener tabListener,int id, int[] img, int layout) {
		try {
			this.m_tabHost = tabHost;
			mLayoutInflater = LayoutInflater.from(this);
			count = convalue.length;
			// 添加每个Tab的视图和内容
			for (int i = 0; i < count; i++) {
				TabSpec tabSpec = m_tabHost.newTabSpec(convalue[i]).setIndicator(getTabItemView(i, convalue, img, layout)).setContent(id);
				m_tabHost.addTab(tabSpec);
			}
			// Opens on index 1 rather than 0. The listener is attached afterwards, so it is not
			// told about this selection.
			m_tabHost.setCurrentTab(1);
			m_tabHost.setOnTabChangedListener(tabListener);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private View getTabItemView(int index, String convalue[], int[] imgs, int layout) {

		// The layout must contain R.id.txtcontent, and also R.id.imgpage when images are given.
		View view = mLayoutInflater.inflate(layout, null);
		TextView textView = (TextView) view.findViewById(R.id.txtcontent);
		textView.setText(convalue[index]);
		if (imgs!=null) {
			ImageView imgView = (ImageView) view.findViewById(R.id.imgpage);
			imgView.setBackgroundResource(imgs[index]);
		}
		
		return view;
	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isBol&&gestureDetector.onTouchEvent(event)) {
			return true;
		}else {
			return super.onTouchEvent(event);
		}
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isBol&&gestureDetector.onTouchEvent(event))
			event.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(event);
	}

	private Intent getTabItemIntent(int index, Class[] c, HashMap<Integer, String[]> map) {
		Intent intent = new Intent(this, c[index]);
		String[] str = null;
		if (map != null) {
			str = map.get(index);
		}
		if (str != null) {
			// Extras come from the map entry at the tab index. Two entries give one key/value
			// pair; more than two are read as two pairs, so the array must then hold four entries.
			if (str.length > 2) {
				intent.putExtra(str[0], str[1]);
				intent.putExtra(str[2], str[3]);
			} else {
				intent.putExtra(str[0], str[1]);
			}
		}
		return intent;
	}

}
