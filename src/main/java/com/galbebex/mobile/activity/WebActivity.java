/*
 * Displays a web page inside the app: the header title comes from the title extra and the back
 * button simply closes the activity. init prepares the header and the WebView client, and
 * operation then loads the url extra. The page is therefore fetched only after the client is in
 * place.
 */
package com.galbebex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

/**
 * 网页：标题为 extra "title"，显示 extra "url" 的页面
 */
public class WebActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.webView)
	private WebView webView;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(getIntent().getStringExtra("title"));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});
		// 页面里的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void operation() {
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
