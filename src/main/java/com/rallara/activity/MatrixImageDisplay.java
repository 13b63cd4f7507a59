/*
 * Shows a picture passed as encoded image bytes in the "data" extra and lets the user drag it or
 * pinch to zoom. onCreate decodes the bytes into a MyImageView. The touch listener keeps a mode
 * that sends each gesture to that view's drag, zoom and release methods.
 */
package com.rallara.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.rallara.R;
import com.rallara.view.MyImageView;
import com.umeng.analytics.MobclickAgent;

public class MatrixImageDisplay extends Activity {
	private MyImageView mtI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.matrixdisplay);
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.relmatrix);
		byte[] b = this.getIntent().getByteArrayExtra("data");
		Bitmap bitMap = BitmapFactory.decodeByteArray(b, 0, b.length);
		mtI = new MyImageView(MatrixImageDisplay.this);
		mtI.setImageBitmap(bitMap);
		mtI.setOnTouchListener(touchListener);
		rel.addView(mtI);
	}

	private float calculate(float x1, float x2) {
		return x1 - x2;
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		private static final int NULL = 0;
		// 拖动
		private static final int DRAG = 10;
		// 缩放
		private static final int SCALE = 11;
		private int mode;
		private float mStartX;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Mode becomes DRAG on the first finger and SCALE when a second finger lands. Moves
			// then go to zoom or drag, and lifting the last finger calls the matching release
			// method. Only SCALE is reset to NULL on release.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				mStartX = event.getRawX();
				mtI.init(event);
				break;
			case MotionEvent.ACTION_UP:
				if (mode == SCALE) {
					// 缩放后关系抖动
					mtI.backScale();
					mode = NULL;
				} else if (mode == DRAG) {
					mtI.backDrag();
				}
				break;
			// Matches the second finger only. Lifting one of two fingers is not handled, so the
			// mode stays SCALE until the last finger lifts.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				mtI.getOldDist(event);
				mode = SCALE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == SCALE) {
					mtI.zoom(event);
				}
				if (mode == DRAG) {
					mtI.drag(event);
				}
			}
			// Returning true claims the gesture, so the later move and up events keep arriving.
			return true;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
