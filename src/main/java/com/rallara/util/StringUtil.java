/*
 * Static helpers for input checks (phone number, e-mail, Chinese characters), full-width text
 * conversion, bitmap reading and millisecond formatting. Each check needs a non-null string,
 * because Pattern.matcher throws on null.
 */
package com.rallara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 手机号码：11位，以13到19开头
	 */
	public static boolean isMobileNO(String mobiles) {
		// Example: 13812345678 matches; 12812345678 and any number without exactly 11 digits do
		// not.
		return Pattern.compile("^1[3-9]\\d{9}$").matcher(mobiles).matches();
	}

	/**
	 * 邮箱格式
	 */
	public static boolean getEmail(String email) {
		// Example: a.b@x-y.com matches; a@b does not, since a dot and a suffix must follow the
		// domain.
		return Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")
				.matcher(email).matches();
	}

	/**
	 * 全角转半角，全角空格转成普通空格
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// Full-width forms U+FF01 to U+FF5E sit 65248 (0xFEE0) above ASCII U+0021 to
				// U+007E, so the full-width exclamation mark U+FF01 becomes '!'. Other characters
				// are kept.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable already holds a bitmap, which is returned directly.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size reports -1, so width and height are raised to at least
		// 1.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		// Keeps an alpha channel only when the drawable is not opaque.
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 毫秒转成 "mm:ss"，满一小时为 "HH:mm:ss"
	 */
	public static String toTime(int time) {
		// Example: 3725000 ms gives 3725 s, so 1 h, 2 min and 5 s, shown as "01:02:05"; 65000 ms
		// gives "01:05". Locale.US keeps the digits ASCII.
		time /= 1000;
		int hour = time / 3600;
		int minute = time / 60 % 60;
		int second = time % 60;
		if (hour > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}

	/**
	 * 账号检查：不含中文字符时返回true
	 */
	public static boolean hasNoChineseChar(String str) {
		// find searches the whole string, so a single such character anywhere makes the result
		// false.
		return !Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}
}
