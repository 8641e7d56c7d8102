/*
 * A floating cart bar with a call button and a cart button. Tapping call opens a confirmation
 * dialog; when its other button is chosen and a callback is set, the callback is notified and the
 * dialer opens with the service number. Tapping cart just notifies the callback. The dialog needs
 * the FragmentManager from setSupportFragmentManager, and the hosting context must be an Activity.
 */
package com.galbebex.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galbebex.mobile.R;
import com.galbebex.mobile.tools.ResourceUtil;

/**
 * 购物车 浮动条
 *
 */
public class ShoppingCartBarView extends LinearLayout {
	private Activity mContext = null;
	private ShoppingCartCallback callback = null;
	private FragmentManager fragmentManager = null;
	
	public ShoppingCartBarView(Context context) {
		super(context);
		
		init(context);
	}
	
	public ShoppingCartBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	protected void init(Context context) {
		
		// This cast fails unless the view is inflated with an Activity context; the Activity is
		// used for startActivity and for the dialog.
		mContext = (Activity) context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.widget_shopping_cart_bar, this);
		LinearLayout llCall = (LinearLayout) view.findViewById(R.id.llCall);
		LinearLayout llCart = (LinearLayout) view.findViewById(R.id.llCart);
		llCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fragmentManager is read at tap time, so setSupportFragmentManager must run
				// before the first tap; the dialog cannot be dismissed by touching outside it.
				AlertDialog alertDialog = AlertDialog.createBuilder(mContext,
						fragmentManager)
						.setDialogTitle(ResourceUtil.getStringByID(mContext, R.string.contact_custom_service))
						.setDialogContent(ResourceUtil.getStringByID(mContext, R.string.call_alert_msg))
						.setCancelButtonTitle("返回")
						.setOtherButtonTitles("拨打")
						.setCancelableOnTouchOutside(false).show();
						alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

							@Override
							public void onDismiss(AlertDialog inputDialog,
									boolean isCancel) {
								
							}

							@Override
							public void onOtherButtonClick(
									AlertDialog inputDialog, int index) {
								// Without a callback the dial button does nothing, and the dialer
								// is not opened.
								if (callback != null) {
									callback.onClickCall(); // 点击事件
									
									// ACTION_DIAL only opens the dialer with the number filled in;
									// the user still places the call.
									Intent intent = new Intent(Intent.ACTION_DIAL, 
									        Uri.parse("tel:" + ResourceUtil.getStringByID(mContext, R.string.custom_service_phone)));       
									mContext.startActivity(intent); 
								}
							}
						});
			}
		});
		llCart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onClickCart(); // 点击事件
				}
			}
		});
	}

	public void setCallback(ShoppingCartCallback callback) {
		this.callback = callback;
	}
	
	public interface ShoppingCartCallback {
		void onClickCall();
		void onClickCart();
	}
	
	public void setSupportFragmentManager(FragmentManager supportFragmentManager) {
		this.fragmentManager = supportFragmentManager;
	}
}
