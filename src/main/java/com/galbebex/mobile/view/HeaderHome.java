/*
 * Builds the home header from its layout and toggles a search panel. One tap on the search button
 * slides the panel in from the right, and the next tap slides it back out. The panel's current
 * visibility decides which way a tap goes, the screen width from setScreenMessage sets how far it
 * slides, and the isSearchShow flag tracks the state. Text finished in the embedded SearchView is
 * forwarded to the Callback, which must be set before any search completes.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbebex.mobile.R;
import com.galbebex.mobile.model.ScreenMessage;

public class HeaderHome extends LinearLayout {

	private TextView tvCancel;
	private ImageView ivSearch;
	private RelativeLayout btnSearch;
	private RelativeLayout rlSearch;
	private SearchView searchView;
	/**
	 * Used without a null check, both in the SearchView relay and in setCallback.
	 */
	private Callback callback;
	private boolean isSearchShow;
	private RelativeLayout rl_city;
	private ScreenMessage screen; // 屏幕信息
	
	public HeaderHome(Context context) {
		super(context);
		
		init(context);
	}

	public HeaderHome(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.header_home, this);
		ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		rl_city = (RelativeLayout) view.findViewById(R.id.rl_city);
		rlSearch = (RelativeLayout) view.findViewById(R.id.rlSearch);
		
		searchView = (SearchView) view.findViewById(R.id.searchView);
		// Relays each completed search text straight to this header's own Callback.
		searchView.setSearchCallback(new SearchView.SearchCallback() {
			
			@Override
			public void complete(String text) {
				callback.complete(text);
			}
		});
		btnSearch = (RelativeLayout) view.findViewById(R.id.rlBtnSearch);
		
		btnSearch.setOnClickListener(listener); // 搜索按钮
		// Placeholder until setScreenMessage supplies real screen data; show and hide read its
		// width for the slide distance.
		screen = new ScreenMessage();
	}
	
	/**
	 * 根据手机的分辨率将px转换成dp
	 * @param context
	 * @param pxValue
	 * @return
	 */
	private int px2dip(Context context,float pxValue){       
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest dp: 45 px at density 2.0 gives 22.5 + 0.5 = 23.
		return (int)(pxValue/scale+0.5f);
	}
	
	
	/**
	 * 设置数据
	 * @param s
	 */
	public void setScreenMessage(ScreenMessage s){
		this.screen = s;
	}
	
	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// GONE is set only when the hide animation ends, so while it plays the panel still
			// counts as shown and a tap starts another hide.
			if (rlSearch.getVisibility() == View.GONE) {
				show(rlSearch);
			} else {
				hide(rlSearch);
			}
		}
	};

	/**
	 * 设置回调
	 * 
	 * @param callback
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
		// The Callback receives the city area at once, so a null callback fails here.
		callback.goBack(rl_city);
	}

	// 显示SearchView
	private void show(View v) {
		// Made visible before animating so the slide can be seen; it starts at x = screen width
		// and ends at 0.
		rlSearch.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);// true使用Animation interpolator
		TranslateAnimation show = new TranslateAnimation(screen.getWidth(), 0, 0, 0);
		show.setDuration(300);
		// Keeps the panel at its end position after the 300 ms slide.
		show.setFillAfter(true);
		tvCancel.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.GONE);
		setSearchShow(true);
		animationSet.addAnimation(show);
		rlSearch.startAnimation(animationSet);
	}

	private void hide(View v) {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation hide = new TranslateAnimation(0, screen.getWidth(), 0, 0);
		hide.setDuration(300);
		hide.setFillAfter(true);
		animationSet.addAnimation(hide);
		rlSearch.startAnimation(animationSet);
		// The listener is attached after startAnimation. When the slide-out finishes, it hides the
		// panel and the cancel text, restores the search icon and clears the flag.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rlSearch.setVisibility(View.GONE);
				tvCancel.setVisibility(View.GONE);
				ivSearch.setVisibility(View.VISIBLE);
				setSearchShow(false);
				}
		});
	}

	public interface Callback {
		void goBack(RelativeLayout rlCity);
		
		void complete(String text); // 搜索
	}

	public boolean isSearchShow() {
		return isSearchShow;
	}

	public void setSearchShow(boolean isSearchShow) {
		this.isSearchShow = isSearchShow;
	}
}
