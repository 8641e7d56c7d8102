/*
 * Draws a five-step progress bar across the display width, with one circle per step, a label under
 * it, a bar to the next circle and the step number inside. Steps with an index up to step are
 * filled in the highlight colour, and later ones are light gray outlines. setStep only stores the
 * index, and onDraw reads it on the next redraw.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.galbebex.mobile.R;

/**
 * 审核步骤进度条
 */
public class CircleProgress extends View {

	private int marginTop = 50;
	private int radius = 25;
	/** 文字的大小 */
	private int textSize = 15;
	/**
	 * The connector bar spans rectTop to rectTop + 10, so 45 to 55, which centres it on the circle
	 * centres at y = 50.
	 */
	private int rectTop = marginTop - 5;
	/**
	 * Zero-based index of the current step; indexes 0..step are highlighted.
	 */
	private int step = 0;
	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converted from dp to pixels once, for example 15 dp at density 2.0 gives (int)(30 + 0.5)
		// = 30 px.
		this.textSize = dip2px(context, textSize);
	}

	// 按屏幕宽度均分，绘制各步骤
	@Override
	public void onDraw(Canvas canvas) {
		// This is the whole display width, not the view's, so the five slots assume the view spans
		// the screen.
		@SuppressWarnings("deprecation")
		int width = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		String[] steps = {"初审","笔试","试讲","资料完善","审核上线"};
		// 画笔
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Typeface textType = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		paint.setTypeface(textType);
		paint.setStrokeWidth(4);
		for(int i=0;i<5;i++)
		{
			if( i <= step)
			{
				paint.setColor(getResources().getColor(R.color.darkyellow2));
				paint.setStyle(Paint.Style.FILL);
			}else
			{
				paint.setColor(getResources().getColor(R.color.lightgray));
				paint.setStyle(Paint.Style.STROKE);
			}
			
			// Each step gets a fifth of the width, shifted right by 50; with width 1080 and i = 2,
			// start = 482 and end = 698.
			int start = (width/5)*i+50;
			int end = (width/5)*(i+1)+50;
			canvas.drawCircle(start, marginTop, radius, paint);
			
			// DrawText
			paint.setStyle(Paint.Style.FILL);
			// The last two labels are longer, so they start 2.5 radii left of the centre instead
			// of 1.2.
			if(i>2)
				canvas.drawText(steps[i], start - radius * 5/2 , marginTop + radius *3, paint );
			else
				canvas.drawText(steps[i], start - radius * 6/5 , marginTop + radius *3, paint );
			
			// DrawRect
			if(i<4)
			{
				// The bar from step i to i + 1 counts as done only when i < step, meaning the next
				// step is reached too.
				if(i < step)
				{
					paint.setColor(getResources().getColor(R.color.darkyellow2));
					paint.setStyle(Paint.Style.FILL);
				}else
				{
					paint.setColor(getResources().getColor(R.color.lightgray));
					paint.setStyle(Paint.Style.STROKE);
				}
				paint.setStyle(Paint.Style.FILL);
	            canvas.drawRect(start + radius, rectTop, end - radius, rectTop + 10, paint);
			}
			
			// DrawNumber
			if(i<=step)
				paint.setColor(Color.WHITE);
			else
				paint.setStyle(Paint.Style.FILL);
			canvas.drawText(String.valueOf(i+1), start - 7 , marginTop + radius / 2, paint );
		}
    }
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel.
	 */
	public int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
}
