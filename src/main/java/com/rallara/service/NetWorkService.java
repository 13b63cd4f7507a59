/*
 * The connectivity receiver is registered in onCreate and removed in onDestroy. Each start command
 * and each later connectivity broadcast runs checkNet, which reads the active network and, while
 * the config is missing, asks UsedMobileSecurePayHelper to load it.
 */
package com.rallara.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.alipay.android.appDemo4.PartnerConfig;
import com.alipay.android.appDemo4.UsedMobileSecurePayHelper;

/**
 * Keeps isNet up to date while it runs. When the network is up and the server config has not been
 * loaded yet (PartnerConfig.PARTNER is null), it loads it: the payment keys, the QQ and Weibo keys
 * and the free-play duration.
 */
public class NetWorkService extends Service {
	/**
	 * Static so other classes can read it without binding; it is false until the first check.
	 */
	public static boolean isNet;
	private ConnectivityManager connectivityManager;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// the sticky broadcast delivered on registering repeats what onStartCommand checked
			if (!isInitialStickyBroadcast()) {
				checkNet();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Registered once per service instance, since onCreate runs once while onStartCommand runs
		// on every start.
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkNet();
		return super.onStartCommand(intent, flags, startId);
	}

	private void checkNet() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means no active network; a network that exists but is still
		// connecting counts as down.
		isNet = info != null && info.isConnected();
		// Requested on each check while PARTNER is still null.
		if (isNet && PartnerConfig.PARTNER == null) {
			new UsedMobileSecurePayHelper(this).getAlipayInfo();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isNet keeps its last value: Login stops this service after HomePage has started it again
		unregisterReceiver(receiver);
	}
}
