/*
 * Binds a list of Gson StringMap coupon records to inflated rows, one row per map, styling each
 * row from its coupon type name and its status fields. getView reuses rows through a ViewHolder
 * kept in the view tag and picks the background image, unit sign and accent color from the type
 * name. It may then override that color, and replace the background with a desaturated copy from
 * getGrayBitmap, when the coupon is expired or used. The gray copy is made from the image the type
 * branch has just set, so the type branch must run before the status checks. Every bind hides the
 * row's selection area.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.R;

import java.util.HashMap;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	/**
	 * Each map must hold couponTypeName, dateStatus and status; getView casts them without checks,
	 * so a missing or differently typed value throws during binding.
	 */
	private List<StringMap> mData;
	/**
	 * getView compares the row's name against these entries by index; index 0 is the only type
	 * that shows the currency sign instead of a unit label.
	 */
	private String[] couponTypeName = { "代金券", "体验券", "赠饮券", "VIP教室使用券",
			"自习室使用券" };

	private HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public CouponListAdapter(Context context, List<StringMap> data, int resource) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mResource = resource;
		this.states.put(String.valueOf(0), true);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		int status = 0;
		int color = 0x0;
		// A null convertView means no recycled row is available: inflate the layout and cache its
		// child views so later binds skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.rl_select = (RelativeLayout) convertView
					.findViewById(R.id.rl_select);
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
		StringMap map = mData.get(position);
		String couponTypeName = (String) map.get("couponTypeName");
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

		// dateStatus arrives as a string and status as a Double, the type Gson gives untyped JSON
		// numbers; a status of 1.0 becomes 1 here. A non-numeric dateStatus throws
		// NumberFormatException.
		int dateStatus = Integer.valueOf((String) map.get("dateStatus"));
		status = ((Double) map.get("status")).intValue();

		// Only status 0 looks at dateStatus: 0 hides the badge, 1 shows the expiring badge, and 2
		// grays the row the same way a used coupon is grayed. Other dateStatus values leave the
		// badge as it was, and status values other than 0 and 1 change neither color nor badge.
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
				// getGrayBitmap reads the drawable the type branch set a moment ago and returns a
				// new desaturated bitmap, which then replaces it.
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

		viewHolder.tv_price.setText((String) map.get("money"));
		viewHolder.tv_condition.setText((String) map.get("title"));
		viewHolder.tv_type.setText(couponTypeName);
		viewHolder.tv_date.setText((String) map.get("date"));
		// Text colors are applied after the status checks so that the gray 0xffb6b6b6 wins; an
		// expired type-0 coupon starts at 0xff7EC6EB and ends gray.
		viewHolder.tv_sign_money.setTextColor(color);
		viewHolder.tv_sign_unit.setTextColor(color);
		viewHolder.tv_price.setTextColor(color);
		viewHolder.tv_condition.setTextColor(color);

		viewHolder.rl_select.setVisibility(View.GONE);

		return convertView;

	}

	/**
	 * Holds the child views of one inflated row and is stored as that row's tag, so rebinding a
	 * recycled row skips the view lookups.
	 */
	class ViewHolder {
		RelativeLayout rl_select;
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
	 * each call allocates a new ARGB_8888 bitmap of the same size.
	 */
	public Bitmap getGrayBitmap(ImageView back) {
		Bitmap mBitmap = back.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) back.getDrawable()).getBitmap()
				: BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coupon_money);
		Bitmap mGrayBitmap = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mGrayBitmap);
		Paint mPaint = new Paint();
		ColorMatrix mColorMatrix = new ColorMatrix();
		// Saturation 0 maps each pixel to a gray value while its alpha passes through, so
		// transparent parts of the background stay transparent.
		mColorMatrix.setSaturation(0);
		ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(
				mColorMatrix);
		mPaint.setColorFilter(mColorFilter);
		mCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
		return mGrayBitmap;
	}
}
