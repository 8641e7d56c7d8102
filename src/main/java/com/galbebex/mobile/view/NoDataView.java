/*
 * Shows an empty-state panel with an icon, hint text and a search button, swapping visibility with
 * the content views it stands in for. show hides the given views and reveals the panel, and hide
 * does the reverse. Taps on the button reach the CallbackListener once setCallbackListener has
 * run.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.R;
import com.galbebex.mobile.tools.BaseUtil;

import java.util.List;

public class NoDataView extends LinearLayout{

	private ImageView ivNoData = null; // 无数据的图标
	private TextView tvHint = null; // 提示文字
	private Button btnSearch = null; // 搜索热门数据按钮
	/**
	 * inflate with a non-null root returns that root, so this holds the NoDataView itself.
	 */
	private View mView = null; // this
	private CallbackListener mListener;
	
	public NoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mView = createView(context);
	}
	
	private View createView(Context context) {
		BaseUtil baseUtil = new BaseUtil();

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.widget_no_data, this);
		ivNoData = (ImageView) view.findViewById(R.id.ivNoData);
		tvHint = (TextView) view.findViewById(R.id.tvHint);
		btnSearch = (Button) view.findViewById(R.id.btnSearch);
		
		// Loads the icon through BaseUtil in RGB_565; the loaded bitmap is not used further here.
		baseUtil.setImageView(context, ivNoData, R.drawable.ic_none, 
				Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {
					
					@Override
					public void getBitmap(Bitmap bitmap) {
					}
				});
		
		return view;
	}
	
	/**
	 * 设置提示文字
	 * @param hint
	 */
	public void setHint(String hint) {
		tvHint.setText(hint);
	}
	

	/**
	 * 设置按钮上的文字
	 * @param btnText
	 */
	public void setBtnText(String btnText) {
		btnSearch.setText(btnText);
	}
	
	
	/**
	 * 设置搜索按钮的回调
	 */
	public void setCallbackListener(CallbackListener listener) {
		mListener = listener;
		
		// The click listener is installed only here, so until this runs the button does nothing.
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != mListener) {
					mListener.onSearch();
				}
			}
		});
	}
	
	/**
	 * 显示NoDateView,并隐藏目标View
	 * @param toHideView
	 */
	public void	show(View toHideView) {
		mView.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the hidden view's space in the layout.
		toHideView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 显示NoDateView,并隐藏一组目标View
	 * @param toHideViewList
	 */
	public void	show(List<View> toHideViewList) {
		mView.setVisibility(View.VISIBLE);
		
		// An empty list only shows the panel; a null list fails on size().
		int len = toHideViewList.size();
		for (int i = 0;i<len; i++) {
			View view = toHideViewList.get(i);
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 隐藏NoDateView,显示目标View
	 * @param toShowView
	 */
	public void hide(View toShowView) {
		// Set INVISIBLE, so the panel still takes up its layout space.
		mView.setVisibility(View.INVISIBLE);
		toShowView.setVisibility(View.VISIBLE);
	}

	
	/**
	 * 隐藏NoDateView,显示一组目标View
	 * @param toShowViewList
	 */
	public void hide(List<View> toShowViewList) {
		mView.setVisibility(View.INVISIBLE);
		
		int len = toShowViewList.size();
		for (int i = 0;i<len; i++) {
			View view = toShowViewList.get(i);
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public interface CallbackListener {
		/**
		 * 搜索热门数据
		 */
		void onSearch();
	}
}
