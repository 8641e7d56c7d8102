/*
 * Header bar with only a title and a back button. The layout is inflated into this view at
 * construction, and setCallback lends both views to the caller once. The screen sets the text and
 * back action on them directly, and no listener is stored here.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.R;

/**
 * Header with a back button and a title, both handed to the caller's callback.
 */
public class HeaderOnlyBackButtonView extends LinearLayout {

	private TextView tvTitle;
	private LinearLayout btnBack;

	public HeaderOnlyBackButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeaderOnlyBackButtonView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Both constructors run this, so the children exist before any setCallback call.
		View view = LayoutInflater.from(context).inflate(R.layout.header_only_back_button, this);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		btnBack = (LinearLayout) view.findViewById(R.id.btnBack);
	}

	public void setCallback(HeaderCallback callback) {
		// The callback must not be null; it is called straight away and not kept.
		callback.setTitle(tvTitle);
		callback.goBack(btnBack);
	}

	public interface HeaderCallback {
		void setTitle(TextView tvTitle);

		void goBack(LinearLayout btnBack);
	}
}
