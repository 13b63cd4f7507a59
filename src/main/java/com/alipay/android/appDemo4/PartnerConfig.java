/*
 * Holds the Alipay merchant settings as mutable statics, filled at runtime by setPayInfo and read
 * when orders are built and signed.
 */
package com.alipay.android.appDemo4;

/**
 * 从服务器获取PartnerID
 */
public class PartnerConfig {
	public static String PARTNER = null;
	public static String SELLER = null;
	public static String RSA_PRIVATE  = null;
	public static String RSA_ALIPAY_PUBLIC =null;
	public static String ALIPAY_PLUGIN_NAME = "alipayplugin20120428msp.apk";
	public static String NOTIFY_URL = null;
	public static String FREE_DURATION = null;
}
