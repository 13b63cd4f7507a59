/*
 * Checks whether the secure payment app is installed by asking the package manager for that
 * package. The constructor only stores its arguments, and detectMobile_sp reads only mContext.
 */
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.ArrayList;

/**
 * 检测安全支付服务是否已安装
 */
public class MobileSecurePayHelper {
	// 安全支付服务的包名
	private static final String SECURE_PAY_PACKAGE = "com.alipay.android.app";
	private Context mContext;
	private ArrayList<String> orderData;
	private Activity mActivity;

	public MobileSecurePayHelper(Context context, ArrayList<String> orderData, Activity activity) {
		this.mContext = context;
		this.orderData = orderData;
		this.mActivity = activity;
	}

	public boolean detectMobile_sp() {
		try {
			// Flags 0 asks for basic package info only; the result is discarded because only
			// whether the lookup throws matters.
			mContext.getPackageManager().getPackageInfo(SECURE_PAY_PACKAGE, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
