/*
 * Inflates a header holding a title and one extra button, and lets the caller fill both.
 * setCallback passes the two views to the HeaderCallback right away, title first, so all text and
 * click wiring is done by the caller.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.R;

public class HeaderOnlyOtherButtonView extends LinearLayout {
	
	private HeaderCallback callback;
	private TextView tvTitle;
	private TextView btnOther;
	@SuppressWarnings("unused")
	private Context mContext;
	
	public HeaderOnlyOtherButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public HeaderOnlyOtherButtonView(Context context) {
		super(context);
		
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.header_only_other_button, this);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		btnOther = (TextView) view.findViewById(R.id.btnOther);
	}

	public void setCallback(HeaderCallback callback) {
		this.callback = callback;
		// Called immediately, so the callback must not be null; each later call hands the same
		// views to the new callback.
		callback.setTitle(tvTitle);
		callback.otherButton(btnOther);
	}

	public interface HeaderCallback {
		void setTitle(TextView tvTitle);
		void otherButton(TextView btnOther);
	}
}
