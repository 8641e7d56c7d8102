/*
 * Adapts the contact list for a letter-indexed, searchable view. The list passed in is the one
 * ArrayAdapter displays, and mAllData is a snapshot of it that serves as the filter's source.
 * notifyDataSetChanged refreshes that snapshot unless the change came from the filter. Rows and
 * sections both take their letter from the pinyin key through letterOf, and getSections rebuilds
 * the section list and start positions that the two position lookups then read.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人（我的老师）列表：按拼音首字母分组，每组第一行显示字母；侧边栏按字母定位；
 * 搜索按老师姓名或手机号过滤
 */
public class ContactListAdapter extends ArrayAdapter<StringMap> implements SectionIndexer {
	private LayoutInflater mInflater;
	private int mResource;
	// 列表数据，与界面共用同一个 List：过滤时在原处替换，界面按位置取的仍是显示的那一行
	private List<StringMap> mData;
	// 过滤前的全部联系人
	private List<StringMap> mAllData;
	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();
	private boolean notifyByFilter;

	public ContactListAdapter(Context context, int resource, List<StringMap> objects) {
		super(context, resource, objects);
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mData = objects;
		// The snapshot is a copy, so filtering, which empties and refills the shared list, does
		// not lose contacts that fail to match.
		mAllData = new ArrayList<StringMap>(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.tvHeader = (TextView) convertView.findViewById(R.id.tvHeader);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		StringMap map = getItem(position);
		// 每组字母的第一行显示字母
		String letter = letterOf(map);
		// A header shows on the first row and wherever the letter differs from the previous row,
		// which gives one header per group only if the list is sorted by letter.
		if (position == 0 || !letter.equals(letterOf(getItem(position - 1)))) {
			viewHolder.tvHeader.setVisibility(View.VISIBLE);
			viewHolder.tvHeader.setText(letter);
		} else {
			viewHolder.tvHeader.setVisibility(View.GONE);
		}
		String tutorName = (String) map.get("tutorName");
		// A contact without a tutorName shows its mobile number in the name slot as well.
		viewHolder.tvName.setText(TextUtils.isEmpty(tutorName) ? (String) map.get("mobile") : tutorName);
		viewHolder.tvMobile.setText((String) map.get("mobile"));
		return convertView;
	}

	/**
	 * 分组字母：拼音首字母的大写，不是字母的（如手机号）归入 #
	 */
	private String letterOf(StringMap map) {
		String pinyin = (String) map.get("pinyin");
		// For example, zhang gives Z, a pinyin starting with a digit such as 138 gives #, and an
		// empty or missing pinyin gives #.
		char first = TextUtils.isEmpty(pinyin) ? '#' : Character.toUpperCase(pinyin.charAt(0));
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}

	@Override
	public Object[] getSections() {
		// The sections are rebuilt on every call from the rows now shown, so after filtering they
		// cover only the matches. For letters A, A, C, C, C the result is sections A and C,
		// starting at positions 0 and 2.
		sections.clear();
		sectionPositions.clear();
		for (int i = 0; i < getCount(); i++) {
			String letter = letterOf(getItem(i));
			if (sections.isEmpty() || !letter.equals(sections.get(sections.size() - 1))) {
				sections.add(letter);
				sectionPositions.add(i);
			}
		}
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public int getPositionForSection(int section) {
		// This reads the positions recorded by the last getSections call, so it is valid only for
		// section numbers that call produced.
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// This picks the last section that starts at or before the position: with starts at 0 and
		// 2, position 3 gives section 1 and position 1 gives section 0.
		for (int i = 0; i < sectionPositions.size() && sectionPositions.get(i) <= position; i++) {
			section = i;
		}
		return section;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// 数据由界面改变（不是过滤）时，记下新的全部联系人
		if (!notifyByFilter) {
			mAllData = new ArrayList<StringMap>(mData);
		}
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<StringMap> found = new ArrayList<StringMap>();
				// performFiltering runs on the Filter's worker thread and reads only the snapshot,
				// never the shared list being displayed.
				for (StringMap map : mAllData) {
					String tutorName = (String) map.get("tutorName");
					String mobile = (String) map.get("mobile");
					// An empty constraint keeps every contact; otherwise a contact matches when
					// its name or mobile contains the text, and the match is case-sensitive.
					if (TextUtils.isEmpty(constraint) || (tutorName != null && tutorName.contains(constraint))
							|| (mobile != null && mobile.contains(constraint))) {
						found.add(map);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mData.clear();
				mData.addAll((List<StringMap>) results.values);
				// The flag brackets the notify call, so the override keeps mAllData as the full
				// set instead of overwriting it with the filtered subset.
				notifyByFilter = true;
				notifyDataSetChanged();
				notifyByFilter = false;
			}
		};
	}

	class ViewHolder {
		TextView tvHeader;
		TextView tvName;
		TextView tvMobile;
	}
}
