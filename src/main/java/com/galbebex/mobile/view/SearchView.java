/*
 * Search box inflated from widget_search into itself. Any editor action on the EditText passes the
 * trimmed text to the SearchCallback.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.R;

/**
 * 搜索框：输入法的搜索键把输入的关键字交给回调
 */
public class SearchView extends LinearLayout {
	private SearchCallback searchCallback;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_search, this);
		final EditText etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every actionId lands here, and an empty or all-space entry reaches the callback
				// as an empty string. Returning true consumes the action even when no callback is
				// set.
				if (searchCallback != null) {
					searchCallback.complete(etSearch.getText().toString().trim());
				}
				return true;
			}
		});
	}

	public void setSearchCallback(SearchCallback searchCallback) {
		this.searchCallback = searchCallback;
	}

	public interface SearchCallback {
		void complete(String keyword);
	}
}
