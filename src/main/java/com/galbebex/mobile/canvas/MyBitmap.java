/*
 * View that holds a MyPaint built from the teacher's schedule and paints that schedule into the
 * backgrounds of two other views.
 */
package com.galbebex.mobile.canvas;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.galbebex.mobile.substance.TeacherTime;

import java.util.List;

/**
 * 老师课表的画板：用 MyPaint 把课表画成两个 View 的背景，
 * body 是可滚动的时间格子，header 是顶上的日期行
 */
public class MyBitmap extends View {

	public MyPaint myPaint;

	public MyBitmap(Context context, List<TeacherTime> listTeacherTime) {
		super(context);
		myPaint = new MyPaint(listTeacherTime);
	}

	/**
	 * 重画课表，offX 是左右拖动的距离（0 为不偏移）。
	 * 先画 body，MyPaint.doPaint 会按 body 的高度设好 bitmapHight，日期行和点击换算都用它
	 */
	public void doPaint(Paint paint, View body, View header, int fontSize, int offX) {
		// The text size is set on the caller's Paint before either drawing, so body and header use
		// the same font.
		paint.setTextSize(fontSize);
		body.setBackgroundDrawable(myPaint.doPaint(paint, body, offX));
		header.setBackgroundDrawable(myPaint.doPaint2(paint, header, offX));
	}
}
