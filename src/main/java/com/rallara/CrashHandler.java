/*
 * Records that the app crashed and then passes the crash on. init must run once with a context
 * before any crash, since uncaughtException reads mContext; it installs the single instance as the
 * default handler and keeps the one it replaced.
 */
package com.rallara;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

/**
 * 崩溃处理：记录程序发生过崩溃(error_info的error为true，HomePage启动时重置)，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	// 系统默认的处理器
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// 重复初始化时不把自己当作原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception", ex);
		SharedPreferences sp = mContext.getSharedPreferences("error_info", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("error", true);
		// commit writes synchronously, so the flag is stored before the crash is passed on.
		ed.commit();
		// With no earlier handler the crash stops here after being recorded.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
