/*
 * Turns a horizontal fling into one of two callbacks. The constructor converts the minimum
 * distance from dp to pixels once; onFling accepts a fling only when the horizontal travel exceeds
 * that distance, exceeds the vertical travel and the horizontal speed is high enough.
 */
package com.rallara.Interface;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 左右滑动手势：向左滑调用afterActivity，向右滑调用beforeActivity
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	// 最小滑动距离(dp)和速度(像素/秒)
	private static final int MIN_DISTANCE = 100;
	private static final int MIN_VELOCITY = 200;

	private float minDistance;
	private GestureListenerAction action;

	public GestureListener(Context context, GestureListenerAction action) {
		this.action = action;
		// Example: at density 2.0 the threshold is 200 pixels.
		minDistance = MIN_DISTANCE * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A null event gives no distance to measure, so the fling is not consumed.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dx) > minDistance && Math.abs(dx) > Math.abs(dy)
				&& Math.abs(velocityX) > MIN_VELOCITY) {
			if (dx < 0) {
				action.afterActivity();
			} else {
				action.beforeActivity();
			}
			// Returning true consumes the fling; false lets other handlers see it.
			return true;
		}
		return false;
	}

	/**
	 * 滑动后的动作
	 */
	public interface GestureListenerAction {
		// 上一个
		void beforeActivity();

		// 下一个
		void afterActivity();
	}
}
