/*
 * Spinner adapter over a list of strings, using the platform's stock spinner layouts for both the
 * closed spinner and its drop-down rows.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉框的适配器：文字选项，用系统的下拉框样式
 */
public class MySpinnerAdapter extends ArrayAdapter<String> {

	public MySpinnerAdapter(Context context, List<String> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		// ArrayAdapter otherwise uses the closed-spinner layout for the drop-down rows as well, so
		// the dedicated drop-down row layout is set here.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
