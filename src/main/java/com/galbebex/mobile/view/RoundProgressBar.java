/*
 * Ring-shaped progress view. setProgress clamps the value and requests a redraw from any thread.
 * onDraw strokes a full gray ring, then a colored arc whose sweep is proportional to progress out
 * of MAX.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galbebex.mobile.R;

/**
 * 圆环进度条：灰色圆环上从顶部顺时针画出进度（0-100）
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	private int progress = 0;
	private Paint paint = new Paint();
	private float roundWidth;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke width of 4dp converted to pixels, for example 12px at density 3.
		roundWidth = 4 * context.getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
	}

	/**
	 * 设置进度，超出 0-100 的取边界值
	 */
	public synchronized void setProgress(int progress) {
		// Clamps out-of-range values: -5 becomes 0 and 150 becomes 100.
		this.progress = Math.max(0, Math.min(MAX, progress));
		// postInvalidate rather than invalidate, so this may be called off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Inset by half the stroke so the ring's outer edge touches the view's bounds. A 100x80
		// view at density 2 has an 8px stroke and radius 40 - 4 = 36.
		float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 底环
		paint.setColor(getResources().getColor(R.color.lightgray));
		canvas.drawCircle(cx, cy, radius, paint);
		// 进度
		paint.setColor(getResources().getColor(R.color.darkyellow2));
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 degrees starts at twelve o'clock. Progress 25 sweeps 360 * 25 / 100 = 90 degrees
		// clockwise, reaching three o'clock.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
