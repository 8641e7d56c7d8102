/*
 * Shows a list of CouponSend objects as coupon rows, styled by type name and status in the same
 * way as the plain coupon list, each with a radio button. Selection lives in the states map, keyed
 * by the position as a string, rather than in the views, because rows are recycled. getView reads
 * that map to check or uncheck each button. The click listener rewrites the map, reports the
 * choice through Callback.sendData and calls notifyDataSetChanged so that every visible row
 * rebinds. Row 0 starts checked, but the callback hears nothing until a button is clicked.
 */
package com.galbebex.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbebex.mobile.R;
import com.galbebex.mobile.substance.CouponSend;

import java.util.HashMap;
import java.util.List;

public class CouponSelectListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	private List<CouponSend> mData;
	private String[] couponTypeName = { "代金券", "体验券", "赠饮券", "VIP教室使用券",
			"自习室使用券" };

	/**
	 * 储存每个radiobutton的选中状态,没被选中时状态为false
	 */
	private HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	/**
	 * Called once per click, after states has been updated and before the list is redrawn.
	 */
	private Callback cb;

	public CouponSelectListAdapter(Context context, List<CouponSend> data,
			int resource, Callback cb) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mResource = resource;
		this.states.put(String.valueOf(0), true); // 默认第一个被选中,状态为true
		this.cb = cb;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		int status = 0;
		int color = 0x0;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.rl_select = (RelativeLayout) convertView
					.findViewById(R.id.rl_select);
			viewHolder.rb_select = (RadioButton) convertView
					.findViewById(R.id.rb_select);
			viewHolder.rl_coupon = (RelativeLayout) convertView
					.findViewById(R.id.rl_coupon);
			viewHolder.iv_back = (ImageView) convertView
					.findViewById(R.id.iv_back);
			viewHolder.tv_sign_money = (TextView) convertView
					.findViewById(R.id.tv_sign_money);
			viewHolder.tv_sign_unit = (TextView) convertView
					.findViewById(R.id.tv_sign_unit);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.tv_condition = (TextView) convertView
					.findViewById(R.id.tv_condition);
			viewHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.iv_datestaus = (ImageView) convertView
					.findViewById(R.id.iv_datestaus);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Fields come from typed getters here: dateStatus is still a string parsed below, while
		// status is assigned straight to an int.
		CouponSend cs = mData.get(position);
		String couponTypeName = cs.getCouponTypeName();
		// If the name matches none of the five entries, no branch runs and color stays 0, a fully
		// transparent value, when it reaches setTextColor.
		if (couponTypeName.equals(this.couponTypeName[0])) {
			color = 0xff7EC6EB;
			viewHolder.iv_back.setImageResource(R.drawable.coupon_money);
			viewHolder.tv_sign_money.setVisibility(View.VISIBLE);
			viewHolder.tv_sign_money.setText("¥");
			viewHolder.tv_sign_unit.setVisibility(View.INVISIBLE);
		} else if (couponTypeName.equals(this.couponTypeName[1])) {
			color = 0xffD0E85C;
			viewHolder.iv_back.setImageResource(R.drawable.coupon_gift);
			viewHolder.tv_sign_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_sign_unit.setVisibility(View.VISIBLE);
			viewHolder.tv_sign_unit.setText("分钟");
		} else if (couponTypeName.equals(this.couponTypeName[2])) {
			color = 0xffD0E85C;
			viewHolder.iv_back.setImageResource(R.drawable.coupon_gift);
			viewHolder.tv_sign_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_sign_unit.setVisibility(View.VISIBLE);
			viewHolder.tv_sign_unit.setText("瓶");
		} else if (couponTypeName.equals(this.couponTypeName[3])) {
			color = 0xfffddd4c;
			viewHolder.iv_back.setImageResource(R.drawable.coupon_vip);
			viewHolder.tv_sign_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_sign_unit.setVisibility(View.VISIBLE);
			viewHolder.tv_sign_unit.setText("小时");
		} else if (couponTypeName.equals(this.couponTypeName[4])) {
			color = 0xfffc8dad;
			viewHolder.iv_back.setImageResource(R.drawable.coupon_room);
			viewHolder.tv_sign_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_sign_unit.setVisibility(View.VISIBLE);
			viewHolder.tv_sign_unit.setText("天");
		}

		// A dateStatus that is not a decimal integer string throws NumberFormatException here.
		int dateStatus = Integer.valueOf(cs.getDateStatus());
		status = cs.getStatus();

		// With status 0, dateStatus 0 hides the badge, 1 shows the expiring badge and 2 grays the
		// row; status 1 grays the row and shows the used badge.
		if (status == 0) {
			switch (dateStatus) {
			case 0:
				viewHolder.iv_datestaus.setVisibility(View.INVISIBLE);
				break;
			case 1:
				viewHolder.iv_datestaus.setVisibility(View.VISIBLE);
				viewHolder.iv_datestaus
						.setImageResource(R.drawable.date_expiring);
				break;
			case 2:
				color = 0xffb6b6b6;
				// The gray copy is built from the drawable the type branch has just set, so the
				// gray background matches the coupon's type.
				viewHolder.iv_back.setImageBitmap(getGrayBitmap(viewHolder.iv_back));
				viewHolder.iv_datestaus.setVisibility(View.VISIBLE);
				viewHolder.iv_datestaus
						.setImageResource(R.drawable.date_expired);
				break;
			}

		} else if (status == 1) { // 已使用
			color = 0xffb6b6b6;
			viewHolder.iv_back.setImageBitmap(getGrayBitmap(viewHolder.iv_back));
			viewHolder.iv_datestaus.setVisibility(View.VISIBLE);
			viewHolder.iv_datestaus.setImageResource(R.drawable.date_used);
		}

		viewHolder.tv_price.setText(cs.getMoney());
		viewHolder.tv_condition.setText(cs.getTitle());
		viewHolder.tv_type.setText(couponTypeName);
		viewHolder.tv_date.setText(cs.getDate());
		// Text colors are applied after the status checks so that the gray 0xffb6b6b6 replaces the
		// type color for expired and used coupons.
		viewHolder.tv_sign_money.setTextColor(color);
		viewHolder.tv_sign_unit.setTextColor(color);
		viewHolder.tv_price.setTextColor(color);
		viewHolder.tv_condition.setTextColor(color);

		// The selection area is shown here, unlike in the plain coupon list.
		viewHolder.rl_select.setVisibility(View.VISIBLE);

		// 监听radiobutton的事件
		viewHolder.rb_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets keys "0" through the string of states.size() - 1 to false, except the
				// tapped one; with keys 0 to 3 and a tap on 2, keys 0, 1 and 3 become false.
				for (int i = 0; i < states.size(); i++) {
					if (i != position) {
						states.put(String.valueOf(i), false);
					}
				}

				// The key is present because getView stored a value for this position before its
				// button could be tapped, so unboxing never meets null. A row that is already
				// selected is toggled off and reported as -1; otherwise it becomes the selection
				// and its position is reported.
				if (states.get(String.valueOf(position))) {
					states.put(String.valueOf(position), false);
					cb.sendData(-1);
				} else {
					states.put(String.valueOf(position), true);
					cb.sendData(position);
				}

				// Rebinds every visible row so that the buttons cleared above are drawn unchecked.
				CouponSelectListAdapter.this.notifyDataSetChanged();
			}
		});
		boolean res = false;
		// A position seen for the first time gets an explicit false, which the click handler's
		// lookup relies on; a stored true, such as the constructor's entry for 0, checks the
		// button.
		if (states.get(String.valueOf(position)) == null
				|| states.get(String.valueOf(position)) == false) {

			res = false;
			states.put(String.valueOf(position), false);
		} else {
			res = true;
		}
		viewHolder.rb_select.setChecked(res);

		return convertView;

	}

	class ViewHolder {
		RelativeLayout rl_select;
		RadioButton rb_select;
		RelativeLayout rl_coupon;
		ImageView iv_back;
		TextView tv_sign_money;
		TextView tv_sign_unit;
		TextView tv_price;
		TextView tv_condition;
		TextView tv_type;
		TextView tv_date;
		ImageView iv_datestaus;
	}

	/**
	 * The source is the background the coupon type set, or coupon_money when the type set none;
	 * each call allocates a new ARGB_8888 bitmap, with saturation 0 removing hue while keeping alpha.
	 */
	public Bitmap getGrayBitmap(ImageView back) {
		Bitmap mBitmap = back.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) back.getDrawable()).getBitmap()
				: BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coupon_money);
		// The gray copy matches the source's pixel size; the source bitmap is only read, never
		// drawn into.
		Bitmap mGrayBitmap = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mGrayBitmap);
		Paint mPaint = new Paint();
		ColorMatrix mColorMatrix = new ColorMatrix();
		mColorMatrix.setSaturation(0);
		ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(
				mColorMatrix);
		mPaint.setColorFilter(mColorFilter);
		mCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
		return mGrayBitmap;
	}

	/* 当选择coupon时,回调该接口,传递选择的位置,取消选择时为-1 */
	public interface Callback {
		/**
		 * position is an index into the list given to the constructor, so getItem(position)
		 * returns the chosen CouponSend.
		 */
		public void sendData(int position);
	}
}
