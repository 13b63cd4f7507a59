/*
 * A plain Toast subclass whose content view is supplied by the caller through setView.
 */
package com.rallara.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 自定义Toast，内容视图由调用者setView设置
 */
public class CustomToast extends Toast {

	public CustomToast(Context context) {
		super(context);
	}
}
