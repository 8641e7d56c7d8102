/*
 * Progress bar for one request. restart shows or hides it spinning with indeterminate progress.
 * updateLoading stops the spin and leaves the bar full on success or empty on failure.
 */
package com.galbebex.mobile.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 请求加载动画：转动时不定进度，结束时停在成功（满）或失败（空）
 */
public class RequestLoading extends ProgressBar {

	public RequestLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void restart(boolean show) {
		setIndeterminate(true);
		setVisibility(show ? VISIBLE : GONE);
	}

	public void updateLoading(boolean success) {
		setIndeterminate(false);
		setProgress(success ? getMax() : 0);
	}
}
