/*
 * Relays screen-on and screen-off broadcasts to one listener. observerScreenStateUpdate stores the
 * listener and registers the receiver created with the observer, and stopScreenStateUpdate
 * unregisters it, so the calls must alternate, starting with observe.
 */
package com.rallara.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕状态观察者：监听屏幕打开、关闭并通知监听器
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;
	private observerScreenStateUpdateListener mScreenStateListener;

	public ScreenObserver(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	/**
	 * 屏幕状态广播接收者
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Without a listener the broadcast is dropped.
			if (mScreenStateListener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			}
		}
	}

	/**
	 * 开始监听屏幕状态
	 */
	public void observerScreenStateUpdate(observerScreenStateUpdateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// These two actions reach only receivers registered at run time, which is why the receiver
		// is registered here rather than declared.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	/**
	 * 停止监听屏幕状态
	 */
	public void stopScreenStateUpdate() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must follow a matching observe call; the listener stays stored.
		mContext.unregisterReceiver(mScreenReceiver);
	}

	/**
	 * 屏幕状态监听器
	 */
	public interface observerScreenStateUpdateListener {
		void onScreenOn();

		void onScreenOff();
	}
}
