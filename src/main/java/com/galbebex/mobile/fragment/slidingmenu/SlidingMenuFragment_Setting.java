/*
 * Inflates the sliding menu's settings layout and runs xUtils ViewUtils.inject so that any
 * annotated members of this fragment are bound to that view; init and operation do nothing.
 */
package com.galbebex.mobile.fragment.slidingmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseFragment;

public class SlidingMenuFragment_Setting extends BaseFragment{
	
	@Override
	public void init() {
		
	}

	@Override
	public void operation() {
		
	}
	
	@Override
    public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_slidingmenu_setting, container, false);
        
        ViewUtils.inject(this, view);
        
		return view;
	}
}
