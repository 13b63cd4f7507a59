/*
 * Two small helpers: a check that external storage is mounted for reading and writing, and a
 * reader that drains a stream into a byte array.
 */
package com.rallara.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	/**
	 * SD卡是否可用
	 */
	public static boolean getExernalState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 读完输入流并关闭
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads up to 4096 bytes at a time until end of stream; the stream is closed after a full
		// read, so callers must not use it again.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
