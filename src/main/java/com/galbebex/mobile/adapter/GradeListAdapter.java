/*
 * Filter-bar grade list: reuses CategoryListAdapter with the fixed key "grade", so all row
 * handling lives in that base class.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;

import com.google.gson.internal.StringMap;

import java.util.List;

/**
 * 筛选条年级列表适配器，每行显示 name
 */
public class GradeListAdapter extends CategoryListAdapter {

	public GradeListAdapter(Context context, List<StringMap> data) {
		super(context, data, "grade");
	}
}
