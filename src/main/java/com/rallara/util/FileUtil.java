package com.rallara.util;

import android.os.Environment;

public class FileUtil {
	/**
	 * SD卡是否可用
	 */
	public static boolean getExernalState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
