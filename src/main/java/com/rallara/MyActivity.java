/*
 * Base activity that gives every screen a common title bar. Each setContentView variant wraps the
 * screen's own view in a shared frame, below its title area. The initMyActivityTitle overloads
 * then fill the title, the back button and an optional function button. The title methods
 * therefore work only after setContentView, because they look up views inside that wrapped frame.
 */
package com.rallara;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 公用标题样式--定义
 * 
 * */
public class MyActivity extends IntrusionActivity {
	protected final String TAG = getClass().getSimpleName();
	protected TextView tv_title;
	protected ImageView btn_back;
	protected ImageView btn_fun;
	protected View titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, and subclasses set
		// their content later in their own onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Opening any screen of this type resets the back-press counter that
		// MyApplication.backPressed uses for its press-twice-to-exit rule.
		MyApplication.exit=0;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			finish();
		}
	};

	protected void initMyActivityTitle(String title) {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_fun = (ImageView) findViewById(R.id.btn_fun);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (btn_back != null) {
			btn_back.setOnClickListener(clickListener);
		}
		tv_title.setText(title);
	}

	protected void initMyActivityTitle(String title, boolean isShowBack) {
		initMyActivityTitle(title);
		btn_back.setVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The function button gets a transparent background, so only the given image shows, and it
	 * runs the caller's click listener.
	 */
	protected void initMyActivityTitle(String title, int resid, View.OnClickListener funOnClickListener) {
		initMyActivityTitle(title);
		if (btn_fun != null) {
			btn_fun.setVisibility(View.VISIBLE);
			btn_fun.setBackgroundColor(Color.TRANSPARENT);
			btn_fun.setImageResource(resid);
			btn_fun.setOnClickListener(funOnClickListener);
		}
	}

	protected void initMyActivityTitle(String title, boolean isShowBack, int resid, View.OnClickListener funOnClickListener) {
		initMyActivityTitle(title);
		btn_back.setVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
		if (btn_fun != null) {
			btn_fun.setVisibility(View.VISIBLE);
			btn_fun.setBackgroundColor(Color.TRANSPARENT);
			btn_fun.setImageResource(resid);
			btn_fun.setOnClickListener(funOnClickListener);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, null);
		setActivityView(view, null);
	}

	@Override
	public void setContentView(View view) {
		setActivityView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		setActivityView(view, params);
	}

	private void setActivityView(View v, ViewGroup.LayoutParams params) {
		// Without explicit params the content fills the frame's center area in both directions.
		// titleView keeps a reference to the top bar for subclasses.
		View view = getLayoutInflater().inflate(R.layout.all_activity_view, null);
		titleView = view.findViewById(R.id.top);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.center);
		if (params == null) {
			layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			layout.addView(v, params);
		}
		super.setContentView(view);
	}

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}
}
