/*
 * A TabHost whose tab switch slides the old content out and the new content in horizontally.
 * setCurrentTab picks the direction from the index change, starts the outgoing animation on the
 * old view before the switch and the incoming one on the new view after it, both lasting DURATION
 * milliseconds.
 */
package com.rallara;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * 切换时带滑动动画的TabHost：切到后面的Tab向左滑，切到前面的Tab向右滑
 */
public class AnimationTabHost extends TabHost {
	// 动画时长
	private static final int DURATION = 300;

	public AnimationTabHost(Context context) {
		super(context);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentTab(int index) {
		int current = getCurrentTab();
		// Before any tab is shown the current index is negative, and reselecting the same tab
		// changes nothing, so both cases switch without animation.
		if (current < 0 || index == current) {
			super.setCurrentTab(index);
			return;
		}
		// 向后切换为1，向前为-1
		int direction = index > current ? 1 : -1;
		View outView = getCurrentView();
		if (outView != null) {
			// Example: going from tab 0 to tab 2 gives direction 1, so the old view moves from 0
			// to -1 parent widths, out to the left, while the new one comes in from +1 to 0.
			outView.startAnimation(slide(0, -direction));
		}
		super.setCurrentTab(index);
		View inView = getCurrentView();
		// TabHost ignores an out-of-range index, so the incoming view is animated only if the
		// switch took place.
		if (getCurrentTab() == index && inView != null) {
			inView.startAnimation(slide(direction, 0));
		}
	}

	/**
	 * 水平平移动画，位置以父视图宽度为单位
	 */
	private Animation slide(float fromX, float toX) {
		// Y stays 0 at both ends, so the motion is purely horizontal.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(DURATION);
		return animation;
	}
}
