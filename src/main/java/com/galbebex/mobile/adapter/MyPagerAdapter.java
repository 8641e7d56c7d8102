/*
 * Serves a list of fragments to a ViewPager and lets callers swap fragments at given indices
 * through setFragments, which removes the old fragments from the manager and then signals a data
 * change.
 */
package com.galbebex.mobile.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPagerAdapter extends FragmentPagerAdapter {
	private final FragmentManager mFragmentManager;
	private ArrayList<Fragment> fragments;
	
	public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.mFragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every item as gone makes the ViewPager drop and rebuild all pages after
		// notifyDataSetChanged, so swapped fragments appear.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		return  fragments.get(position);
	}
	
	@SuppressWarnings("rawtypes")
	public void setFragments(List<Map> list) {
		if(this.fragments!=null) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			// Each map needs an Integer position inside the current list and a fragment; mobile
			// goes into the arguments only when non-empty. All removals share one transaction,
			// committed after the loop.
			for(Map map:list) {
				int position = (Integer) map.get("position");
				Fragment fragment = (Fragment) map.get("fragment");
				String mobile = (String) map.get("mobile");
				
				Bundle b = new Bundle();
				b.putInt("position", position);
				if(!StringUtils.isEmpty(mobile)) {
					b.putString("mobile", mobile);
				}
				fragment.setArguments(b);
				
				ft.remove(this.fragments.get(position));
				this.fragments.remove(position);
				this.fragments.add(position, fragment);
				
			}
			ft.commit();
			
			this.notifyDataSetChanged();
		}
		
	}
}
