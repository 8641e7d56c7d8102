/*
 * Collects a recharge amount and a payment method, then hands a PayNeed describing the wallet
 * top-up to one of two payment screens. The click handler keeps the two check boxes mutually
 * exclusive. The pay button checks that an amount was entered and a method chosen, then starts the
 * matching screen and closes this one.
 */
package com.galbebex.mobile.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.alipay.pay.RechargeActivity;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.PayNeed;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.wx.pay.PayActivity;

/**
 * page of wallet recharge
 */
public class MyWalletReChargeActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	@ViewInject(R.id.etRechargeAmount)
	private EditText etRechargeAmount;
	
	@ViewInject(R.id.cbAlipay)
	private CheckBox cbAlipay;
	
	@ViewInject(R.id.cbWxpay)
	private CheckBox cbWxpay;
	
	@ViewInject(R.id.tvPay)
	private TextView tvPay;
	
	@Override
	public void onCreateImpl( Bundle savedInstanceState ) {
		setContentView( R.layout.activity_wallet_recharge );
		// Must follow setContentView so the injected fields and the @OnClick handler refer to this
		// layout's views.
		ViewUtils.inject( this );
	}

	@Override
	public void init() {
		header.setCallback( new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle( TextView tvTitle ) {
				tvTitle.setText( ResourceUtil.getStringByID( MyWalletReChargeActivity.this, R.string.recharge ) );
			}

			@Override
			public void goBack( LinearLayout btnBack ) {
				btnBack.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick( View v ) {
						finish();
					}
				} );
			}
		} );
	}

	@Override
	public void operation() {
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops the references to the injected views before the superclass teardown runs.
		header=null;
		
		etRechargeAmount=null;
		
		cbAlipay=null;
		cbWxpay=null;
		
		tvPay=null;
		
		System.gc();
		super.onDestroy();
	}
	
	@OnClick({R.id.tvPay,R.id.cbAlipay,R.id.cbWxpay})
	public void click ( View v ) {
		switch ( v.getId() ) {
			case R.id.tvPay:
				
				// An empty amount field stops here with a toast asking for the amount; otherwise
				// the selected payment method decides the target screen.
				if ( !StringUtils.isEmpty( etRechargeAmount.getText().toString() ) ) {
								// Alipay is tested first, so it would win if both boxes were
								// checked. Both branches build the same PayNeed from the trimmed
								// amount and differ only in the target: RechargeActivity from the
								// alipay package or PayActivity from the wx package.
								if ( cbAlipay.isChecked() ) {
									String money=etRechargeAmount.getText().toString().trim();
									PayNeed payNeed = new PayNeed( null, "我的钱包", "充值", "0", money, null );
									
									Intent intent = new Intent( MyWalletReChargeActivity.this, RechargeActivity.class );
									intent.putExtra( "payNeed", payNeed );
									startActivity( intent );
									// Finishing right after starting the payment screen means
									// going back from it does not return to this form.
									finish();
								}else
								if ( cbWxpay.isChecked() ) {
									String money=etRechargeAmount.getText().toString().trim();
									PayNeed payNeed = new PayNeed( null, "我的钱包", "充值", "0", money, null );
									
									Intent intent = new Intent( MyWalletReChargeActivity.this, PayActivity.class );
									intent.putExtra( "payNeed", payNeed );
									startActivity( intent );
									finish();
								}else{
									// Reached when neither box is checked: a toast asks the user
									// to choose a payment type.
									baseUtil.makeText( MyWalletReChargeActivity.this, "请选择支付种类" );
								}
				}else{
					baseUtil.makeText( MyWalletReChargeActivity.this, "请输入充值金额" );
				}
				
				break;
				
			case R.id.cbAlipay:
				// By this point the click has already toggled the clicked box, so unchecking the
				// other leaves at most one method selected; clicking an already checked box leaves
				// both unchecked.
				cbWxpay.setChecked( false );
				break;
			
			case R.id.cbWxpay:
				cbAlipay.setChecked( false );
				break;
				
			default:
				break;
		}
	}
}
