/*
 * Pick list of grades that shows each row's name key, using a row layout chosen by the caller.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;

import com.google.gson.internal.StringMap;

import java.util.List;

/**
 * 选择年级列表适配器，每行显示年级名称
 */
public class ChooseGradeListAdapter extends CategoryListAdapter {

	public ChooseGradeListAdapter(Context context, List<StringMap> data, int resource) {
		super(context, data, "grade", resource);
	}
}
