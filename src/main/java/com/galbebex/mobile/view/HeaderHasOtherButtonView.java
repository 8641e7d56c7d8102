/*
 * Header bar that inflates header_has_other_button into itself. setCallback lends the title, back
 * and extra-button views to the caller's callback, so the screen sets their texts and click
 * handlers itself. No reference to the callback is kept, which makes setCallback a one-shot
 * configuration call.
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
 * Header with a back button, a title and one extra text button, all handed to the caller's callback.
 */
public class HeaderHasOtherButtonView extends LinearLayout {

	private TextView tvTitle;
	private LinearLayout btnBack;
	private TextView btnOther;

	public HeaderHasOtherButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeaderHasOtherButtonView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this as root attaches the layout's views as children, so the returned
		// view is this layout and the lookups find the children inside it.
		View view = LayoutInflater.from(context).inflate(R.layout.header_has_other_button, this);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		btnBack = (LinearLayout) view.findViewById(R.id.btnBack);
		btnOther = (TextView) view.findViewById(R.id.btnOther);
	}

	public void setCallback(HeaderCallback callback) {
		// The callback is called in this fixed order and must not be null. Calling setCallback
		// again reconfigures the same three views.
		callback.setTitle(tvTitle);
		callback.goBack(btnBack);
		callback.otherButton(btnOther);
	}

	public interface HeaderCallback {
		void setTitle(TextView tvTitle);

		void goBack(LinearLayout btnBack);

		void otherButton(TextView btnOther);
	}
}
