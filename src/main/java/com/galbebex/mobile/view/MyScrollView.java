/*
 * ScrollView whose touches pass through unchanged until setNeed supplies an activity. From then
 * on, each event is also handed to that activity's onTouchEvent before normal dispatch, and each
 * new gesture asks the parent not to intercept.
 */
package com.galbebex.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 课表的竖向滚动区。setNeed 之后，落在课表上的触摸先交给界面的 onTouchEvent
 * （坐标相对本控件左上角，纵向加 getScrollY 即课表里的位置），再照常滚动；
 * 同时不让外层（主界面的 ViewPager）截走横划，横划留给翻周
 */
public class MyScrollView extends ScrollView {

	private Activity activity;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 课表画好后调用，此后的触摸才交给 activity
	 */
	public void setNeed(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (activity != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
				// Sent only on DOWN. The request lasts for the rest of the gesture, and the
				// framework clears it when the next gesture starts.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The return value is ignored, so the activity cannot consume the event and the scroll
			// view always receives it too.
			activity.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
