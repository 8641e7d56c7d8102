/*
 * Lists the student's bound bank card, read from the student-info JSON saved in shared
 * preferences, and lets the user add or change it through the bind-card screen. The header's extra
 * button is labelled "modify" or "add" from the same stored data, and the button is kept in a
 * field. When the bind screen returns RESULT_OK, onActivityResult relabels the button and fades a
 * message in and out. renderView, called from operation, draws at most one card row.
 */
package com.galbebex.mobile.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.StudentInfoModel;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.view.HeaderHasOtherButtonView;

public class MyWalletBankCardListActivity extends BaseActivity {
	@ViewInject(R.id.header) private HeaderHasOtherButtonView header;
	@ViewInject(R.id.llBankCard) private LinearLayout llBankCard;
	@ViewInject(R.id.tvMsg) private TextView tvMsg;
	/**
	 * Set from the header callback in init; onActivityResult needs it to relabel the button after
	 * a bind.
	 */
	private TextView otherButton = null;
	private int REQUEST_CODE = 0;
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet_bank_card_list);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MyWalletBankCardListActivity.this, R.string.bank_card_bind));				
			}
			
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The intent is only handed back as result data; PersonSettingActivity is
						// not started here.
						Intent returnIntent = new Intent(MyWalletBankCardListActivity.this,PersonSettingActivity.class);						
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				});
			}
			
			@Override
			public void otherButton(TextView btnOther) {
				otherButton = btnOther;
				// Label rule: "modify" only when stored info exists and has a non-empty bank card;
				// no stored info, or no card, gives "add".
				String studentInfoJson = baseUtil.getStringSharedPreferences(MyWalletBankCardListActivity.this, "SYSTEM_INFORMATION", "studentInfo",null);
				if(!StringUtils.isEmpty(studentInfoJson)){
					Gson gson = new Gson();
					StudentInfoModel studentInfo = gson.fromJson(studentInfoJson, StudentInfoModel.class);
					if(!StringUtils.isEmpty(studentInfo.getBankCard())){
						btnOther.setText(ResourceUtil.getStringByID(MyWalletBankCardListActivity.this, R.string.modify));	
					}
					else{
						btnOther.setText(ResourceUtil.getStringByID(MyWalletBankCardListActivity.this, R.string.add));
					}
				}				
				else{
					btnOther.setText(ResourceUtil.getStringByID(MyWalletBankCardListActivity.this, R.string.add));
				}
				btnOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent bindIntent = new Intent(MyWalletBankCardListActivity.this, MyWalletBindBankCardActivity.class);
						bindIntent.putExtra("fromPage", "MyWalletBankCardList");
						
						// The result arrives in onActivityResult, which looks at the result code
						// alone.
						startActivityForResult(bindIntent,REQUEST_CODE);
					}
				});
			}
		});		
	}
	
	private void renderView(){
		String studentInfoJson = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION", "studentInfo",null);
		String bankName = null;
		String bankCard = null;
		if(!StringUtils.isEmpty(studentInfoJson)){
			Gson gson = new Gson();
			StudentInfoModel studentInfo = gson.fromJson(studentInfoJson, StudentInfoModel.class);
			bankName  = studentInfo.getBankName();
			bankCard = studentInfo.getBankCard();
		}
		if(!StringUtils.isEmpty(bankCard)){
			// Existing rows are removed first, so calling renderView again leaves one card row
			// rather than a stack.
			llBankCard.removeAllViews();
			View view = LayoutInflater.from(this).inflate(R.layout.item_bank_card, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
			tvTitle.setText(bankName);
			// The last four digits show only for numbers of at least 16 characters; for a
			// 19-character number, substring(15, 19) gives the tail. Shorter numbers keep whatever
			// description the layout has.
			if(!StringUtils.isEmpty(bankCard) && bankCard.length() >= 16){
				tvDescription.setText("尾号" + bankCard.substring(bankCard.length()-4, bankCard.length()));
			}
			llBankCard.addView(view);
		}
	}

	@Override
	public void operation() {
		renderView();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {  
		header = null;
		llBankCard = null;
		tvMsg = null;
		otherButton = null;
		System.gc();
		super.onDestroy();  
	}
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 // Only the result code is checked, so RESULT_OK from any screen this activity launched
		 // runs this branch.
		 switch(resultCode) {
		 	//绑定成功
			 case RESULT_OK :
				 otherButton.setText(ResourceUtil.getStringByID(this,R.string.modify));
				 // The message fades from 30% to full opacity over 2 s. The end listener then
				 // starts a 2 s fade to transparent and hides the message, about 4 s in all.
				 AlphaAnimation showAnim = new AlphaAnimation(0.3f, 1.0f);
				 final AlphaAnimation hideAnim= new AlphaAnimation(1.0f,0.0f);
				 showAnim.setDuration(2000);  				
				 hideAnim.setDuration(2000);  
				 
				 tvMsg.startAnimation(showAnim);
				 // Made visible right after its animation starts, so it first appears already
				 // fading in.
				 tvMsg.setVisibility(View.VISIBLE);
				 showAnim.startNow();
				 showAnim.setAnimationListener(new Animation.AnimationListener() {
					 
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						tvMsg.startAnimation(hideAnim);
						hideAnim.startNow();
					}
				});
				 
				 hideAnim.setAnimationListener(new Animation.AnimationListener() {
					 @Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// Set to GONE after the fade so the message stops taking space in the
							// layout.
							tvMsg.setVisibility(View.GONE);
						}
				});
				 
				 break;				
			 default:
				 break;
		 }
	}
}
