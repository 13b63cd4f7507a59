/*
 * Builds a dialog whose content layout is set in the constructor, so callers can find its views
 * before show(), and whose window is given a fixed pixel size and centred.
 */
package com.rallara.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义对话框：布局在构造时设置，调用者可在show()之前findViewById
 */
public class CustomDialog extends Dialog {

	/**
	 * @param layout 对话框布局
	 * @param height 对话框高度(px)
	 * @param width  对话框宽度(px)
	 * @param style  对话框主题
	 */
	public CustomDialog(Context context, int layout, int height, int width, int style) {
		// The constructor takes height before width; both go into the window's attribute object
		// and are applied together with centre gravity by setAttributes.
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
}
