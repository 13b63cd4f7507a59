/*
 * Converts a dp value to pixels with the screen density.
 */
package com.rallara.util;

import android.content.Context;

public class DensityUtil {
	/**
	 * dip转px，加0.5四舍五入
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 pixels.
		return (int) (dipValue * scale + 0.5f);
	}
}
