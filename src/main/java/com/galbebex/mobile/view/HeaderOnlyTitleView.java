/*
 * Inflates a header with only a title and hands the title view to the caller's HeaderCallback as
 * soon as setCallback runs, so the caller sets its text.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.R;

public class HeaderOnlyTitleView extends LinearLayout {
	
	private TextView tvTitle;
	private HeaderCallback callback;
	private Context mContext;
	
	
	public HeaderOnlyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public HeaderOnlyTitleView(Context context) {
		super(context);
		
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.header_only_title, this);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
	}

	public void setCallback(HeaderCallback callback) {
		this.callback = callback;
		// Invoked at once, so a null callback fails here; each later call hands the same view to
		// the new callback.
		callback.setTitle(tvTitle);
	}

	public interface HeaderCallback {
		void setTitle(TextView tvTitle);
	}
}
