/*
 * Shows one message passed from the message list: the header reads message details and closes the
 * screen on back. operation copies the msgTitle, senderName, sendTime and msgContent strings from
 * the intent extras into four text views without any formatting. A missing key gives null, which
 * leaves that text view empty.
 */
package com.galbebex.mobile.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.R;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.view.HeaderOnlyBackButtonView;

/**
 * 消息详情：显示消息列表传来的标题、发送人、发送时间和内容
 */
public class MessageDetailActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.tvMsgTitle)
	private TextView tvMsgTitle;
	@ViewInject(R.id.tvSenderName)
	private TextView tvSenderName;
	@ViewInject(R.id.tvSendTime)
	private TextView tvSendTime;
	@ViewInject(R.id.tvMsgContent)
	private TextView tvMsgContent;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_detail);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("消息详情");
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
	}

	@Override
	public void operation() {
		Bundle bundle = getIntent().getExtras();
		tvMsgTitle.setText(bundle.getString("msgTitle"));
		tvSenderName.setText(bundle.getString("senderName"));
		tvSendTime.setText(bundle.getString("sendTime"));
		tvMsgContent.setText(bundle.getString("msgContent"));
	}
}
