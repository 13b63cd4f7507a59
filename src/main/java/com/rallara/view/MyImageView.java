/*
 * Shows a bitmap that fits and centres itself in the view, and lets an outside touch handler drag
 * and pinch-zoom it through one shared Matrix. The handler calls init on the first finger down,
 * getOldDist when a second finger lands, drag or zoom on each move, and backDrag or backScale on
 * release. Drag and zoom each restart from savedMatrix, copied at the start of the gesture, so
 * every move event is applied to that snapshot instead of piling up. center runs again whenever
 * the bitmap or the view size changes.
 */
package com.rallara.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 可拖动、两指缩放的图片：图片先居中适应视图，缩放限制在1到3倍之间，松手后图片回到视图范围内
 */
public class MyImageView extends ImageView {
	// 最小、最大缩放倍数(相对于适应视图时的大小)
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	// 按下的点
	private PointF start = new PointF();
	// 两指的中点
	private PointF mid = new PointF();
	// 两指按下时的距离
	private float oldDist = 1f;
	// 适应视图时的缩放比例
	private float baseScale = 1f;

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		center();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		center();
	}

	/**
	 * 图片居中并适应视图大小
	 */
	private void center() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// baseScale is the fit-inside factor: a 1000x500 image in a 500x500 view gives min(0.5,
		// 1.0) = 0.5, and the leftover height gives a vertical offset of (500 - 250) / 2 = 125 px.
		baseScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(baseScale, baseScale);
		matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
		setImageMatrix(matrix);
	}

	/**
	 * 按下：记录起点
	 */
	public void init(MotionEvent event) {
		savedMatrix.set(matrix);
		start.set(event.getX(), event.getY());
	}

	/**
	 * 第二个手指按下：记录两指距离和中点
	 */
	public float getOldDist(MotionEvent event) {
		oldDist = spacing(event);
		// Fingers 10 px apart or less are ignored, which also keeps zoom from dividing by a
		// near-zero oldDist; zoom checks the same bound.
		if (oldDist > 10f) {
			savedMatrix.set(matrix);
			mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
		}
		return oldDist;
	}

	/**
	 * 缩放
	 */
	public void zoom(MotionEvent event) {
		if (event.getPointerCount() < 2 || oldDist <= 10f) {
			return;
		}
		float newDist = spacing(event);
		if (newDist > 10f) {
			matrix.set(savedMatrix);
			float scale = newDist / oldDist;
			// The factor is relative to the distance at the second finger down and is applied to
			// the saved matrix around that midpoint, so fingers spread from 100 px to 200 px
			// double the size the image had then.
			matrix.postScale(scale, scale, mid.x, mid.y);
			setImageMatrix(matrix);
		}
	}

	/**
	 * 拖动
	 */
	public void drag(MotionEvent event) {
		matrix.set(savedMatrix);
		matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
		setImageMatrix(matrix);
	}

	/**
	 * 缩放后回弹：超出限制时回到最小或最大倍数，再回到视图范围内
	 */
	public void backScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Zoom is measured against fit size: MSCALE_X of 1.5 with baseScale 0.5 is 3x.
		// Out-of-range zoom is scaled back around the last pinch midpoint before backDrag
		// repositions it.
		float scale = values[Matrix.MSCALE_X] / baseScale;
		if (scale < MIN_SCALE) {
			matrix.postScale(MIN_SCALE / scale, MIN_SCALE / scale, mid.x, mid.y);
		} else if (scale > MAX_SCALE) {
			matrix.postScale(MAX_SCALE / scale, MAX_SCALE / scale, mid.x, mid.y);
		}
		backDrag();
	}

	/**
	 * 拖动后回弹：比视图小的方向居中，比视图大的方向不留空白
	 */
	public void backDrag() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		int width = getWidth();
		int height = getHeight();
		// Each axis is handled alone: an image no larger than the view is centred; a larger one
		// moves only when an edge leaves a gap, so a left edge at 40 shifts by -40.
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/**
	 * 两指间的距离
	 */
	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
