/*
 * Shows a bottom sheet of buttons as a Fragment with no layout slot: show adds it by tag,
 * onCreateView builds the views in code and adds them straight onto the activity's decor view, and
 * onDestroyView takes them off and reports the close to the listener. The options travel in the
 * arguments Bundle built by Builder.show, while the listener is only set on the instance.
 * mDismissed stops show and dismiss from running twice, and isCancel records whether a non-cancel
 * button closed the sheet. Colors, sizes and spacing come from the theme's actionSheetStyle
 * attribute, with fallbacks in code.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galbebex.mobile.R;

/**
 * 底部弹出的选项菜单：若干选项按钮和一个取消按钮，盖在当前界面上，点击后关闭。
 * 样式取自界面主题中的 ActionSheet 属性（如 ActionSheetStyleIOS7）
 */
public class ActionSheet extends Fragment implements View.OnClickListener {
	/**
	 * Keys in the arguments Bundle; Builder.show writes them and createView and the background
	 * click read them.
	 */
	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	// 取消按钮的 id；选项按钮的 id 为它的序号
	private static final int CANCEL_BUTTON_ID = 100;

	/**
	 * Starts true so the first show goes ahead; show and dismiss flip it so that repeated calls do
	 * nothing.
	 */
	private boolean mDismissed = true;
	/**
	 * Not kept in the arguments, so a Fragment recreated by the system has no listener.
	 */
	private ActionSheetListener mListener;
	// 盖在界面上的整个菜单，加在窗口的 decorView 上
	private View mView;
	/**
	 * The decor view the sheet was added to, kept so onDestroyView can remove the sheet from it.
	 */
	private ViewGroup mGroup;
	// 由取消按钮或点击外部关闭
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public void show(FragmentManager manager, String tag) {
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		FragmentTransaction ft = manager.beginTransaction();
		// Added without a container, so the Fragment takes no place in the layout; its views are
		// attached by hand in onCreateView.
		ft.add(this, tag);
		ft.commit();
	}

	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The sheet is built from the current arguments and theme each time the view is created.
		mView = createView();
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mGroup.addView(mView);
		// A plain Fragment's onCreateView returns null, so the Fragment owns no view; the visible
		// sheet lives on the decor view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Removed before the listener runs, so the sheet is already off screen when onDismiss is
		// called.
		mGroup.removeView(mView);
		super.onDestroyView();
		// Called on every view destroy, so a sheet removed by the system also reaches onDismiss,
		// with isCancel still true.
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	private View createView() {
		Context context = getActivity();
		// Reads the style named by the theme's actionSheetStyle attribute; the second argument of
		// each read below is used when that style sets no value.
		TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);
		int background = a.getColor(R.styleable.ActionSheet_actionSheetBackground, Color.TRANSPARENT);
		int cancelBackground = a.getColor(R.styleable.ActionSheet_cancelButtonBackground, Color.WHITE);
		int otherBackground = a.getColor(R.styleable.ActionSheet_otherButtonBackground, Color.WHITE);
		int cancelTextColor = a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK);
		int otherTextColor = a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK);
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 20);
		int spacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0);
		int cancelMarginTop = a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, 20);
		// The 32 default is in pixels, and createButton applies it with COMPLEX_UNIT_PX, so it is
		// not scaled by density.
		float textSize = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, 32);
		// The TypedArray must be recycled once read; every value has already been copied out
		// above.
		a.recycle();

		FrameLayout parent = new FrameLayout(context);
		parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// 半透明的背景，点击外部时按设置关闭
		View bg = new View(context);
		// Black at alpha 136 of 255, about 53 percent.
		bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read from the arguments on each tap; Builder leaves it false unless it is set,
				// so outside taps do nothing by default.
				if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
					dismiss();
				}
			}
		});
		parent.addView(bg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(background);
		panel.setPadding(padding, padding, padding, padding);
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Bottom gravity in the full-screen frame pins the panel to the bottom edge, over the
		// dimmed background.
		panelParams.gravity = Gravity.BOTTOM;
		parent.addView(panel, panelParams);

		String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
		// null titles leave only the cancel button.
		for (int i = 0; titles != null && i < titles.length; i++) {
			// The id is the option's index, which onClick passes to the listener; an index equal
			// to CANCEL_BUTTON_ID would be treated as cancel.
			Button button = createButton(context, titles[i], i, otherBackground, otherTextColor, textSize);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The spacing goes only between options, not above the first.
			if (i > 0) {
				params.topMargin = spacing;
			}
			panel.addView(button, params);
		}
		// A null cancel title gives a button with no text.
		Button cancel = createButton(context, getArguments().getString(ARG_CANCEL_BUTTON_TITLE), CANCEL_BUTTON_ID, cancelBackground, cancelTextColor, textSize);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = cancelMarginTop;
		panel.addView(cancel, cancelParams);
		return parent;
	}

	private Button createButton(Context context, String title, int id, int background, int textColor, float textSize) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(title);
		button.setBackgroundColor(background);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Every button shares this Fragment's onClick.
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != CANCEL_BUTTON_ID) {
			// Cleared before dismiss so that onDestroyView reports isCancel as false.
			isCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, v.getId());
			}
		}
		// Every button closes the sheet, cancel included.
		dismiss();
	}

	public void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	public static class Builder {
		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		/**
		 * A fixed tag, so sheets shown at the same time share it.
		 */
		private String mTag = "actionSheet";
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			// Fragment.instantiate uses the no-argument constructor and attaches the bundle, so
			// the options survive the Fragment being recreated.
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), bundle);
			// The listener is set on the instance before show, since the Bundle does not carry it.
			actionSheet.setActionSheetListener(mListener);
			actionSheet.show(mFragmentManager, mTag);
			return actionSheet;
		}
	}

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
