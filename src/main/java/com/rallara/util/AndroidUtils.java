/*
 * Reads the version name of the running app from the package manager, giving an empty string if
 * the lookup fails.
 */
package com.rallara.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class AndroidUtils {
	/**
	 * 当前应用的版本名
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
