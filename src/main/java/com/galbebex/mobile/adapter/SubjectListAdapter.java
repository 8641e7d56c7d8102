/*
 * Filter-bar subject list: reuses CategoryListAdapter with the fixed key "subject", so all row
 * handling lives in that base class.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;

import com.google.gson.internal.StringMap;

import java.util.List;

/**
 * 筛选条科目列表适配器，每行显示 name
 */
public class SubjectListAdapter extends CategoryListAdapter {

	public SubjectListAdapter(Context context, List<StringMap> data) {
		super(context, data, "subject");
	}
}
