/*
 * Lays out a tutor's selfie pictures, taken from the JSON result in the arguments under "data", as
 * a grid of four thumbnails per row, eight pictures per page, with a text button that loads the
 * next page. init filters the picture list once into pictures, and appendPicture renders the page
 * that begins at start. The more button removes itself, advances start by rows and calls
 * appendPicture again, so start and pictures carry state across pages. Tapping a thumbnail opens
 * GalleryActivity with the whole list and that picture's index.
 */
package com.galbebex.mobile.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.home.GalleryActivity;
import com.galbebex.mobile.base.BaseFragment;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentTeacherVideo extends BaseFragment {
	private int position;

	private View view;
	private LinearLayout llVideoPanel;

	/**
	 * start is the index in pictures of the current page's first picture; rows is the page size
	 * counted in pictures, not in grid rows.
	 */
	private int start = 0;
	private int rows = 8;
	private int totalCount = 0;
	private ArrayList<String> pictures;
	private LinearLayout.LayoutParams lineParams;
	private LinearLayout.LayoutParams imageParams;

	public static FragmentTeacherVideo newInstance(int position) {
		FragmentTeacherVideo f = new FragmentTeacherVideo();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_teacher_video, container,
				false);

		return view;
	}

	@Override
	public void init() {
		llVideoPanel = (LinearLayout) view.findViewById(R.id.llVideoPanel);

		String jsonData = getArguments().getString("data"); // 准备数据
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);

		if (resultModel.getCode().equals("200")) {
			StringMap datas = (StringMap) resultModel.getDatas();
			StringMap tutorInfo = (StringMap) datas.get("TutorInfo");
			List<StringMap> pictureList = (List<StringMap>) tutorInfo
					.get("pictureAddress");

			// Each grid row spans the full width at 100 pixels high; thumbnails get width 0 and
			// weight 1 so the four cells share a row equally.
			lineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 100);
			imageParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

			pictures = new ArrayList<String>();

			for (StringMap picMap : pictureList) {
				// Only entries whose pictureAddressType equals Constant.PICTURE_TYPE_SELFIE are
				// kept; entries with no type are skipped.
				if (picMap.get("pictureAddressType") != null
						&& picMap.get("pictureAddressType").equals(
								Constant.PICTURE_TYPE_SELFIE)) {
					pictures.add((String) picMap.get("pictureAddress"));
				}
			}
			totalCount = pictures.size();

			appendPicture();
		} else {
			baseUtil.makeText(getActivity(), resultModel.getContent());
		}
	}

	/**
	 * 添加照片
	 */
	private void appendPicture() {
		LinearLayout llLine = null;

		List<String> tempList;

		// A full page is taken while start / 8 is below totalCount / 8, otherwise the rest up to
		// totalCount. With 20 pictures, start 0 and 8 take 8 each (0 < 2, 1 < 2), and start 16
		// takes the last 4 (2 < 2 fails).
		if (start / 8 < totalCount / 8) {
			tempList = pictures.subList(start, start + rows);
		} else {
			tempList = pictures.subList(start, totalCount);
		}

		for (int i = 0, len = tempList.size(); i < len; i++) {
			// The index is counted in the whole pictures list, not in the page, so the gallery
			// opens on the tapped picture.
			final int galleryIndex = start + i;

			if (i % 4 == 0) {
				llLine = new LinearLayout(getActivity());
				llLine.setLayoutParams(lineParams);
				llLine.setOrientation(LinearLayout.HORIZONTAL);
			}

			String thumb = tempList.get(i);

			// An empty address adds no ImageView while i still advances, so that row ends up with
			// fewer cells.
			if (!StringUtils.isEmpty(thumb)) {
				ImageView ivThumb = new ImageView(getActivity());
				ivThumb.setLayoutParams(imageParams);
				ivThumb.setPadding(5, 5, 5, 5);

				xUtil.displayAdImage(getActivity(), ivThumb, thumb);
				ivThumb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent galleryIntent = new Intent(getActivity(),
								GalleryActivity.class);

						Bundle bundle = new Bundle();
						bundle.putStringArrayList("pictureList", pictures);
						bundle.putInt("galleryIndex", galleryIndex);
						galleryIntent.putExtras(bundle);

						startActivity(galleryIntent);
					}

				});

				llLine.addView(ivThumb);
			}

			// 余数为0表示当前行已经添加完毕，准备开启新的一行，同时把上一行添加到上级容器
			if ((i + 1) % 4 == 0) {
				llVideoPanel.addView(llLine);
			}
		}

		// 不等于0说明当前行未添加满，添加空Image占位
		if (tempList.size() > 0 && tempList.size() % 4 != 0) {
			// Pads the last row: with 6 pictures on a page, 6 % 4 = 2, so empty cells go in at i =
			// 2 and 3, and the row is attached at i == 3.
			for (int i = tempList.size() % 4; i < 4; i++) {
				ImageView ivThumb = new ImageView(getActivity());
				ivThumb.setLayoutParams(imageParams);

				llLine.addView(ivThumb);

				if (i == 3) {
					llVideoPanel.addView(llLine);
				}
			}
		}

		// Uses the same test as the page choice, so the more button follows only a full page, as
		// the panel's last child.
		if (start / 8 < totalCount / 8) {
			llVideoPanel.addView(createMoreButton());
		}
	}

	/**
	 * 创建加载更多按钮
	 */
	private TextView createMoreButton() {
		int dpSize = baseUtil.px2dip(getActivity(), getResources()
				.getDimension(R.dimen.label2_font_size));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		params.setMargins(0, 20, 0, 20);

		TextView tvMore = new TextView(getActivity());
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setLayoutParams(params);
		tvMore.setPadding(15, 25, 15, 25);
		tvMore.setTextColor(ResourceUtil.getColorByColorId(getActivity(),
				"lightbluegreen"));
		tvMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);

		tvMore.setText("加载更多照片");
		tvMore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The more button is the last child; removing it first puts the next page directly
				// after the existing rows.
				llVideoPanel.removeViewAt(llVideoPanel.getChildCount()-1);
				
				start += rows;
				appendPicture();
			}
			
		});

		return tvMore;
	}

	@Override
	public void operation() {

	}

	@Override
	public void onDestroy() {
		this.view = null;
		this.llVideoPanel = null;

		super.onDestroy();
	}
}
