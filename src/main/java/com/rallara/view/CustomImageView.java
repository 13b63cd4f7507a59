/*
 * Draws a bitmap scaled to a given size and slides it horizontally back and forth between 0 and
 * -distance while a background thread keeps posting ticks. Call scrollDistance before
 * setImageBitmap, then isScroll(true), then startThread.
 */
package com.rallara.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
	private Bitmap mBitmap;
	private volatile boolean isScroll;
	private int distance,height,width;
	private double startX=0;
	private boolean bol=false;

	// Moves the image back and forth between 0 and -distance
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				if (bol) {
					// Each tick moves the image 0.09 px; at one tick every 10 ms, a distance of 90
					// takes about 1000 ticks, roughly 10 seconds per sweep.
					startX=startX+0.09;
				}else{
					startX=startX-0.09;
				}
				if (startX<=-distance) {
					bol=true;
				}
				if (startX>=0) {
					bol=false;
				}
			}
			invalidate();
		}
	};
	
	Runnable runnable = new Runnable() {
		public void run() {
			// The loop exits once isScroll is false, so isScroll(true) must come before
			// startThread, and isScroll(false) stops the thread.
			while (isScroll) {
				handler.sendEmptyMessage(1);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void scrollDistance(int distance,int height,int width) {
		startX=0;
		this.distance=distance;
		this.height=height;
		this.width=width;
	}

	public void isScroll(boolean isTrue) {
		isScroll=isTrue;
	}

	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Uses the width and height from scrollDistance; Bitmap.createScaledBitmap throws if
		// either is still 0.
		mBitmap = Bitmap.createScaledBitmap(bm,width, height, true);
	}
	
	public void startThread() {
		new Thread(runnable).start();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, (float) startX, 0, null); 
	}
}
