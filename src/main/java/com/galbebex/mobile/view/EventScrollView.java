/*
 * Passes the top scroll offset t, in pixels from the top of the content, to the listener on every
 * scroll change. Nothing is reported before setScrollEvent is called, and horizontal offsets are
 * never passed on.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时把纵向滚动距离交给回调（如标题栏随滚动渐显）
 */
public class EventScrollView extends ScrollView {
	private ScrollEvent scrollEvent;

	public EventScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollEvent(ScrollEvent scrollEvent) {
		this.scrollEvent = scrollEvent;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the normal scroll bookkeeping finishes before the listener sees the
		// value.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollEvent != null) {
			scrollEvent.getVerticalDistance(t);
		}
	}

	public interface ScrollEvent {
		void getVerticalDistance(int y);
	}
}
