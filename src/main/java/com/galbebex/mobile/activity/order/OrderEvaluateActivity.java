/*
 * Lets the user rate an order with three star bars and a text, first loading any earlier
 * evaluation for the same order so the screen can be edited. onCreateImpl binds the views, wires
 * the bars to the static rating fields and posts the order id to the comment service. The load
 * response fills the text box, the bars and the static fields. Pressing OK checks the text and
 * posts the static fields, doubled to the server's scale, with the text.
 */
package com.galbebex.mobile.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单评价Activity
 */
public class OrderEvaluateActivity extends BaseActivity {

	/**
	 * Given its title and a back action in init; the back action only finishes this screen.
	 */
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.ratingBar_Indicator1) private RatingBar ratingBar_Indicator1;
	
	@ViewInject(R.id.ratingBar_Indicator2) private RatingBar ratingBar_Indicator2;
	
	@ViewInject(R.id.ratingBar_Indicator3) private RatingBar ratingBar_Indicator3;
	

	@ViewInject(R.id.etWords) private EditText etWords;
	@ViewInject(R.id.btnOk) private Button btnOk;
	/**
	 * Taken from the intent extra "orderId" and sent as "oid" in both the load and the save
	 * request.
	 */
	private String orderId;
	private String orderEvaluate;
	
	/**
	 * Static, so these scores outlive this screen; each screen starts them from its own bars when
	 * it opens, so no earlier evaluation's scores carry over. They are reset to 5 when the server
	 * returns no earlier evaluation. The submit step sends these fields, not the bars' current values.
	 */
	public static float rating1 = 5f;
	public static float rating2 = 5f;
	public static float rating3 = 5f;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_evaluate);
		// Must run before the bars are read below, since the annotated view fields are empty until
		// injection binds them.
		ViewUtils.inject(this);
		// Seeds each static score from the value its bar has in the layout, so a new screen never
		// submits scores left by an earlier one.
		rating1 = ratingBar_Indicator1.getRating();
		rating2 = ratingBar_Indicator2.getRating();
		rating3 = ratingBar_Indicator3.getRating();
		// Each listener copies the bar's new value into its static field; without this the submit
		// step would send the seeded or loaded value instead of the user's choice.
		ratingBar_Indicator1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar_Indicator1.setRating(rating);
				rating1 = rating;
			}
		});
		
		ratingBar_Indicator2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar_Indicator2.setRating(rating);
				rating2 = rating;
			}
		});
		
		ratingBar_Indicator3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar_Indicator3.setRating(rating);
				rating3 = rating;
			}
		});
		
		orderId = getIntent().getStringExtra("orderId");
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("oid", orderId);
		// Asks the server for an existing evaluation of this order so the screen can show it
		// before the user edits.
		xUtil.sendRequestByPost(OrderEvaluateActivity.this, XUtil
				.setMethod("/comment.action?action=order"),
				paramsMap, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String result = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(result, ResultModel.class);
						if(resultModel.getCode().equals("200")){
							// An empty map means the order has no evaluation yet, so the defaults
							// of 5 stars stay in force.
							StringMap mapResult = (StringMap) resultModel.getDatas();
							if(mapResult.size() < 1){
								rating1 = 5;
								rating2 = 5;
								rating3 = 5;
							}else{
								String evaluationWords = (String) mapResult.get("evaluationWords");
								// Scores arrive as strings; for example "7" parses to 7.0, and
								// halving below turns it into 3.5 stars.
								float star = Float.parseFloat((String)mapResult.get("star"));
								float star2 = Float.parseFloat((String)mapResult.get("star2"));
								float star3 = Float.parseFloat((String)mapResult.get("star3"));
								// 服务端为10分制，评分条为5星
								star = star/2;
								star2 = star2/2;
								star3 = star3/2;
								etWords.setText(evaluationWords);
								// The static fields are set as well as the bars, because the
								// submit step reads the fields, not the bars.
								rating1 = star;
								rating2 = star2;
								rating3 = star3;
								ratingBar_Indicator1.setRating(star);
								ratingBar_Indicator2.setRating(star2);
								ratingBar_Indicator3.setRating(star3);
							}
						}else{
							// A code other than "200" shows the server's message and leaves the
							// screen with its layout defaults.
							baseUtil.makeText(OrderEvaluateActivity.this, resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The toast shows a fixed network error text; the library's message only
						// goes to the log.
						baseUtil.makeText(OrderEvaluateActivity.this, Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(OrderEvaluateActivity.this, R.string.comments));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}

		});
		
	}

	@Override
	public void operation() {

	}

	@OnClick({ R.id.btnOk })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// An empty text stops here with a prompt, and no request is sent.
			if (StringUtils.isEmpty(etWords.getText().toString()) ) {
				baseUtil.makeText(this, "请输入评价");
				return;
			} else {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("oid", orderId);
				// Scores are doubled back to the server's 10-point scale; for example 4.5 stars
				// gives 9.0, sent as "9".
				float star = rating1*2;
				float star2 = rating2*2;
				float star3 = rating3*2;
				// The cast binds tighter than the concatenation, so the truncated int is what
				// becomes the string; 3.75 × 2 = 7.5 would be sent as "7".
				paramsMap.put("star", (int) star+"");
				paramsMap.put("star2", (int) star2+"");
				paramsMap.put("star3", (int) star3+"");
				// Appending "" turns the Editable into its String content.
				paramsMap.put("words", etWords.getText()+"");
				xUtil.sendRequestByPost(OrderEvaluateActivity.this, XUtil
						.setMethod("/comment.action?action=save"),
						paramsMap, new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								String result = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(result, ResultModel.class);
								// A code other than "200" shows the server's message and keeps the
								// screen open with the typed evaluation. On success a non-empty
								// content is shown as the server's message, otherwise the default
								// success text, and the screen closes.
								if(!resultModel.getCode().equals("200")){
									baseUtil.makeText(OrderEvaluateActivity.this, resultModel.getContent());
									return;
								}
								if(!resultModel.getContent().equals("")){
									baseUtil.makeText(OrderEvaluateActivity.this, resultModel.getContent());
								}else{
									baseUtil.makeText(OrderEvaluateActivity.this, "评价成功");
								}
								finish();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								baseUtil.makeText(OrderEvaluateActivity.this,
										Constant.NETWORK_ERROR);
								baseUtil.infoLog(msg);
							}
						});
			}
			break;

		}

	}

	private void render(String json) {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
