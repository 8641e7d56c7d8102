/*
 * Shows a swipeable guide of Constant.pagecount identical background images and reveals a start
 * button only on the final page. Pressing the button checks whether a city is saved in shared
 * preferences, opens either the city picker or the main screen, and closes the guide. init wires
 * up the pager adapter and the page listener, and operation does nothing.
 */
package com.galbebex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.home.GetCityActivity;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.tools.Constant;

/**
 * 引导页：每个安装的版本第一次启动时显示，看完进入选择城市或主界面
 */
public class GuidanceActivity extends BaseActivity {

	@ViewInject(R.id.vpGuide)
	private ViewPager vpGuide;
	@ViewInject(R.id.btnStart)
	private Button btnStart;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guidance);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		vpGuide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return Constant.pagecount;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Each page is a new ImageView that is added to the container and returned as its own
			// page key, which is why isViewFromObject can compare the view with the object
			// directly.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GuidanceActivity.this);
				imageView.setImageResource(R.drawable.guide_bg);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vpGuide.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// For example, with pagecount 3 the button is visible only at position 2 and is hidden
			// again when the user swipes back.
			@Override
			public void onPageSelected(int position) {
				// 最后一页显示进入按钮
				btnStart.setVisibility(position == Constant.pagecount - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void operation() {

	}

	@OnClick(R.id.btnStart)
	public void click(View v) {
		// Because the default is null, a city that was never saved and an empty saved city both
		// lead to GetCityActivity.
		String city = baseUtil.getStringSharedPreferences(this, Constant.SHARED_PREFERENCES, "city", null);
		startActivity(new Intent(this, StringUtils.isEmpty(city) ? GetCityActivity.class : MainActivity.class));
		// finish removes the guide from the back stack, so pressing Back on the next screen does
		// not return here.
		finish();
	}
}
