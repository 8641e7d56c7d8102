/*
 * Static drawing helpers over one shared Paint. Each call sets the paint's style and colour itself
 * before drawing, so a call never depends on what the previous call left. setPaint must be called
 * first; with no paint set, every method throws NullPointerException.
 */
package com.galbebex.mobile.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 仿 J2ME Graphics 的画图工具：所有方法共用 setPaint 传进来的同一个 Paint，
 * 坐标和宽高都是像素，颜色是 ARGB（带透明度）。
 */
public class Render {

	/** 文字锚点，和 J2ME 的 Graphics 一样，可以相加：17 = TOP|HCENTER，3 = VCENTER|HCENTER，33 = BOTTOM|HCENTER（LEFT 4、TOP 16 是缺省） */
	private static final int HCENTER = 1;
	private static final int VCENTER = 2;
	private static final int RIGHT = 8;
	private static final int BOTTOM = 32;
	private static final int BASELINE = 64;

	/**
	 * Holds the caller's own Paint, so colour, style and text size changes made here stay on it
	 * afterwards.
	 */
	private static Paint paint;

	public static void setPaint(Paint p) {
		paint = p;
	}

	/**
	 * 填充矩形，左上角 (x,y)，宽 w 高 h
	 */
	public static void drawFill(Canvas canvas, int x, int y, int w, int h, int argb) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(argb);
		// Canvas.drawRect takes right and bottom edges, so the width and height are added to the
		// corner.
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/**
	 * 矩形边框，位置和大小同 drawFill
	 */
	public static void drawRect(Canvas canvas, int x, int y, int w, int h, int argb) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(argb);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/**
	 * 两点之间的直线
	 */
	public static void drawLine(Canvas canvas, int x1, int y1, int x2, int y2, int argb) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(argb);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/**
	 * 画文字，(x,y) 是锚点所指的位置：水平方向 LEFT/HCENTER/RIGHT（缺省 LEFT），
	 * 竖直方向 TOP/VCENTER/BOTTOM/BASELINE（缺省 TOP）
	 */
	public static void drawString(Canvas canvas, String str, int x, int y, int argb, int anchor, int textSize) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(argb);
		paint.setTextSize(textSize);
		float width = paint.measureText(str);
		Paint.FontMetrics fm = paint.getFontMetrics();

		float drawX = x;
		// HCENTER is tested before RIGHT, so if both are set, HCENTER wins; the same first-match
		// rule applies to the vertical flags.
		if ((anchor & HCENTER) != 0) {
			// Example: "Mon" measuring 30 px wide, anchored HCENTER at x=100, starts at 85.
			drawX = x - width / 2;
		} else if ((anchor & RIGHT) != 0) {
			drawX = x - width;
		}

		// Canvas.drawText 的 y 是基线
		float drawY = y - fm.ascent;
		if ((anchor & VCENTER) != 0) {
			// Example: ascent −20 and descent 5 with y=100 give 100 − (−15)/2 = 107.5, which
			// centres the text box on y.
			drawY = y - (fm.ascent + fm.descent) / 2;
		} else if ((anchor & BOTTOM) != 0) {
			// Puts the lowest point of the descent at y.
			drawY = y - fm.descent;
		} else if ((anchor & BASELINE) != 0) {
			drawY = y;
		}
		canvas.drawText(str, drawX, drawY, paint);
	}
}
