/*
 * Lets the user bind a bank card to the wallet. The form is prefilled from the student record
 * cached in shared preferences, and the bank is picked on a separate screen whose choice comes
 * back through onActivityResult. The confirm button validates the fields, asks for a password in a
 * dialog and posts the card together with that password. A successful post triggers
 * queryStudentInfo, which re-fetches the student record, writes it back under the same preference
 * key renderView reads, and finishes with RESULT_OK. init runs after onCreateImpl has injected the
 * views, then wires the header and fills the form.
 */
package com.galbebex.mobile.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.substance.StudentInfoModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.view.InputDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * page of Binding the bank card
 */
public class MyWalletBindBankCardActivity extends BaseActivity {
	/**
	 * Request code used when launching ChooseBankActivity; onActivityResult reacts to the result
	 * code alone, so this value only tags the launch.
	 */
	private int REQUEST_CODE = 0;
	
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	@ViewInject(R.id.etCardHolderName)
	private EditText etCardHolderName;
	
	@ViewInject(R.id.etCardNumber)
	private EditText etCardNumber;
	
	@ViewInject(R.id.etDepositBank)
	private EditText etDepositBank;
	
	@ViewInject(R.id.tvBank)
	private TextView tvBank;
	
	@ViewInject(R.id.rlBank)
	private RelativeLayout rlBank;
	
	@ViewInject(R.id.btnOk)
	private TextView btnOk;
	
	@Override
	public void onCreateImpl( Bundle savedInstanceState ) {
		setContentView( R.layout.activity_bind_bank_card );
		// Must follow setContentView so the @ViewInject fields and the @OnClick handler bind to
		// views of this layout; init depends on header being set here.
		ViewUtils.inject( this );
	}

	@Override
	public void init() {
		header.setCallback( new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle( TextView tvTitle ) {
				tvTitle.setText( ResourceUtil.getStringByID( MyWalletBindBankCardActivity.this, R.string.bank_card_bind ) );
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
		
		// Runs after the header is configured, filling the form from any cached student record.
		renderView();
	}
	
	private void renderView(){
		//get the student's information, fill the page.
		String studentInfoJson = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION", "studentInfo", null);
		if ( !StringUtils.isEmpty( studentInfoJson ) ) {
			Gson gson = new Gson();
			StudentInfoModel studentInfo = gson.fromJson( studentInfoJson, StudentInfoModel.class );
			
			// The bank name goes into a TextView rather than an EditText because it is chosen on
			// the picker screen, not typed.
			String holderName=studentInfo.getCardName();
			String bankName=studentInfo.getBankName();
			String subbranchName=studentInfo.getSubbranchName();
			String bankCard=studentInfo.getBankCard();
			
			etCardHolderName.setText(holderName);
			tvBank.setText(bankName);
			etDepositBank.setText(subbranchName);
			etCardNumber.setText(bankCard);
		}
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
		// Closes any loading dialog a pending xUtil request may still be showing before the views
		// are dropped.
		xUtil.dimissLoadingDialog();
		
		header=null;
		etCardHolderName=null;
		etCardNumber=null;
		etDepositBank=null;
		tvBank=null;
		rlBank=null;
		btnOk=null;
		
		System.gc();
		super.onDestroy();
	}
	
	@OnClick({R.id.rlBank,R.id.btnOk})
	public void click ( View v ) {
		switch ( v.getId() ) {
			// The bank picker returns its choice as the "bank" extra, applied in onActivityResult.
			case R.id.rlBank:
				Intent intent = new Intent( MyWalletBindBankCardActivity.this, ChooseBankActivity.class );
				startActivityForResult( intent, REQUEST_CODE );
				break;
				
			case R.id.btnOk:
				final String bankCard = etCardNumber.getText().toString().trim();
				final String bankName = tvBank.getText().toString().trim();
				final String subbranchName = etDepositBank.getText().toString().trim();
				final String cardName = etCardHolderName.getText().toString().trim();
				// All four trimmed values must be non-empty; otherwise a toast with
				// Constant.FIELD_BLANK is shown and nothing is sent.
				if ( !StringUtils.isEmpty( bankCard ) && 
						!StringUtils.isEmpty( bankName ) && 
						!StringUtils.isEmpty( subbranchName ) && 
						!StringUtils.isEmpty( cardName ) ) {
					
					// Only the length of the trimmed card number is checked: 15 characters is
					// rejected, 16 through 19 pass, 20 is rejected; the characters themselves are
					// not checked.
					if ( bankCard.length() < 16 || bankCard.length() > 19 ) {
						baseUtil.makeText(MyWalletBindBankCardActivity.this, "银行卡号位数应在16-19位之间");
						return;
					}
					
					// The password dialog cannot be closed by touching outside it; the card values
					// are held in final locals so the listener below can capture them.
					InputDialog confirmInputDialog = InputDialog.createBuilder(MyWalletBindBankCardActivity.this, getSupportFragmentManager())
							.setDialogTitle(ResourceUtil.getStringByID(MyWalletBindBankCardActivity.this, R.string.hint_password))
							.setCancelButtonTitle(ResourceUtil.getStringByID(MyWalletBindBankCardActivity.this, R.string.btn_cancel))
							.setOtherButtonTitles(ResourceUtil.getStringByID(MyWalletBindBankCardActivity.this, R.string.btn_ok))
							.setCancelableOnTouchOutside(false).show();
					confirmInputDialog.setInputDialogListener(new InputDialog.InputDialogListener() {
						@Override
						public void onOtherButtonClick( String content ,int index ) {
							
							// The text typed into the dialog is sent as "password" alongside the
							// four card fields in one POST.
							Map<String, Object> paramsMap = new HashMap<String, Object>();
							paramsMap.put( "bankCard", bankCard );
							paramsMap.put( "bankName", bankName );
							paramsMap.put( "subbranchName", subbranchName );
							paramsMap.put( "cardName", cardName );
							paramsMap.put( "password", content );
							xUtil.sendRequestByPost( MyWalletBindBankCardActivity.this, XUtil.setMethod( "/info.action?action=bank_post" ), paramsMap, new XUtil.PostCallbackIA() {

								@Override
								public <T> void onSuccess( ResponseInfo<T> responseInfo ) {
									String jsonData = (String) responseInfo.result;
									Gson gson = new Gson();
									ResultModel resultModel = gson.fromJson( jsonData, ResultModel.class );
									// Code "200" means the card was bound; any other code shows
									// the server's content as a toast and leaves the page open for
									// another try.
									if ( resultModel.getCode().equals( "200" ) ) {
										queryStudentInfo();
									}else{
										baseUtil.makeText( MyWalletBindBankCardActivity.this, resultModel.getContent() );
									}
								}

								@Override
								public void onFailure( HttpException error, String msg ) {
								}
							} );
						}
						
						@Override
						public void onDismiss( InputDialog inputDialog, boolean isCancel ) {
						}
					});
				} else {
					baseUtil.makeText( this, Constant.FIELD_BLANK );
				}
				break;
				
			default:
				break;
		}
	}
	
	private void queryStudentInfo(){
		// No parameters: this request only fetches the current student record, which now includes
		// the newly bound card.
		xUtil.sendRequestByPost( this, XUtil.setMethod( "/info.action" ), null, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess( ResponseInfo<T> responseInfo ) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson( jsonData, ResultModel.class );
				if ( resultModel.getCode().equals( "200" ) ) {
					// Gson parses the untyped datas field as a StringMap; re-serializing it gives
					// the JSON that renderView later parses into StudentInfoModel.
					StringMap datas = (StringMap) resultModel.getDatas();
					String datasJson = gson.toJson( datas );
					
					baseUtil.setStringSharedPreferences( MyWalletBindBankCardActivity.this, "SYSTEM_INFORMATION", "studentInfo", datasJson );
				}else{
					baseUtil.makeText( MyWalletBindBankCardActivity.this, resultModel.getContent() );
				}
				
				// The "fromPage" extra decides the class set on the result intent:
				// "MyWalletBankCardList" selects the card list page, any other value the to-cash
				// page.
				String fromPage = getIntent().getStringExtra( "fromPage" );
				Intent returnIntent;
				if(fromPage.equals( "MyWalletBankCardList" )){
					returnIntent = new Intent( MyWalletBindBankCardActivity.this, MyWalletBankCardListActivity.class );
				}else{
					returnIntent = new Intent( MyWalletBindBankCardActivity.this, MyWalletToCashActivity.class );
				}
				setResult( Activity.RESULT_OK, returnIntent );
				finish();
			}

			@Override
			public void onFailure( HttpException error, String msg ) {
				// Reached only after the bind itself succeeded, so the same RESULT_OK is returned;
				// the cached student record is simply left as it was.
				String fromPage = getIntent().getStringExtra( "fromPage" );
				Intent returnIntent;
				if(fromPage.equals( "MyWalletBankCardList" )){
					returnIntent = new Intent( MyWalletBindBankCardActivity.this, MyWalletBankCardListActivity.class );
				}else{
					returnIntent = new Intent( MyWalletBindBankCardActivity.this, MyWalletToCashActivity.class );
				}
				setResult( Activity.RESULT_OK, returnIntent );
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
		switch ( resultCode ) {
			case Activity.RESULT_OK:
				// On RESULT_OK the picker's "bank" extra replaces the shown bank name; any other
				// result leaves it unchanged.
				String bank = intent.getExtras().getString( "bank" );
				tvBank.setText( bank );
				break;

			default:
				break;
		}
	}
}
