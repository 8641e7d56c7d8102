/*
 * Collects free-text feedback and posts it as "content" to the suggestion save action when the OK
 * button is pressed. onCreateImpl binds the views, and init sets the header title and back button.
 * A "200" reply shows a success toast and closes the screen. Any other code shows the server's
 * content text, and a network failure shows the network-error text and logs the message.
 */
package com.galbebex.mobile.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.etWords)
	private EditText etWords;
	public static float rating;
	
	@ViewInject(R.id.btnOk)
    private Button btnOk;

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("意见反馈");
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						FeedbackActivity.this.finish();
					}
				});

			}
		});
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {

		// 设置布局
		setContentView(R.layout.activity_feedback);

		// 初始化注解上的组件id
		ViewUtils.inject(this);
	}

	/**
	 * 加载数据后的渲染
	 */
	private void render(String jsonData) {

	}

	@Override
	public void operation() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@OnClick({ R.id.btnOk })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			// Appending an empty string turns the Editable into a String. The text is sent as
			// typed, without trimming, and empty text is not blocked here.
			paramsMap.put("content", etWords.getText() + "");
			xUtil.sendRequestByPost(this, XUtil.setMethod("/suggestion.action?action=save"), paramsMap, new XUtil.PostCallbackIA() {
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {

					Gson gson = new Gson();
					ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
					// On any code other than "200" the screen stays open, so the user can edit the
					// text and send it again.
					if (resultModel.getCode().equals("200")) {
						baseUtil.makeText(FeedbackActivity.this, "提交成功");
						finish();
					} else {
						baseUtil.makeText(FeedbackActivity.this, resultModel.getContent());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					baseUtil.makeText(FeedbackActivity.this, Constant.NETWORK_ERROR);
					// The failure message goes to the log, while the user only sees the generic
					// network-error toast.
					baseUtil.infoLog(msg);
				}
			});
			break;
		}
	}
}
