/*
 * Shows a list of pictures, passed as strings, in a swipeable pager that opens on the one the
 * caller chose. init reads the index and the list from the launching Intent, reorders the list to
 * begin at that index and hands it to UrlPagerAdapter. onDestroy clears the pager's views.
 */
package com.galbebex.mobile.activity.home;

import android.app.Activity;
import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.R;
import com.galbebex.mobile.view.gallery.GalleryWidget.BasePagerAdapter;
import com.galbebex.mobile.view.gallery.GalleryWidget.GalleryViewPager;
import com.galbebex.mobile.view.gallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {
	@ViewInject(R.id.viewer)
	private GalleryViewPager viewer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		init();
	}

	public void init() {
		int galleryIndex = getIntent().getIntExtra("galleryIndex", 0);
		ArrayList<String> pictureList = getIntent().getStringArrayListExtra("pictureList");
		// Rotate the list so the selected picture comes first
		List<String> items = new ArrayList<String>();
		// pictureList must be present and galleryIndex must not exceed its size. With [a, b, c, d]
		// and index 2 the two loops give [c, d, a, b]; index 0 keeps the order.
		for(int i=galleryIndex, len=pictureList.size(); i<len; i++){
			String picture = pictureList.get(i);
			items.add(picture);
		}
		for(int i=0; i<galleryIndex; i++){
			String picture = pictureList.get(i);
			items.add(picture);
		}
		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
			@Override
			public void onItemChange(int currentPosition) {
			}
			
		});
		// The field is set by this lookup, and onDestroy relies on it.
		viewer = (GalleryViewPager) findViewById(R.id.viewer);
		viewer.setOffscreenPageLimit(3);
		viewer.setAdapter(pagerAdapter);
	}
	@Override
	public void onDestroy() {
		viewer.removeAllViews();
		viewer = null;
		System.gc();
		super.onDestroy();
	}
}
