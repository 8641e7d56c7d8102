/*
 * A verification-code input with a send button. A tap calls the callback and, if a mobile number
 * is set, posts it to the configured url. On success, registerReceiver starts a countdown on the
 * button and listens for incoming SMS. The first message holding a standalone six-digit code goes
 * to SmsHandler, which stops listening, fills the input and reports the code through getMsg.
 * unregisterReceiver is the single teardown path and also resets the button.
 */
package com.galbebex.mobile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.R;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeView extends LinearLayout {

	private String url;
	private IntentFilter filter;
	private BroadcastReceiver smsReceiver;
	private EditText etSmsCode;
	private Button button;
	private String smsCode;
	private Context mContext;
	private String sender;
	private SmsHandler handler;
	private SmsCallback callback;
	private SmsCodeTimer timer;
	private String mobile;
	private String defaultBackgroundColorName;
	private XUtil xUtil;
	
	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
	
	public void setDefaultBackgroundColorName(
			String defaultBackgroundColorName) {
		this.defaultBackgroundColorName = defaultBackgroundColorName;
	}

	public SmsCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		xUtil = new XUtil();
		
		// getDimension returns pixels; converting to dp and setting the size in dip units keeps
		// the text at the dimension's size.
		float labelSize = getResources().getDimension(R.dimen.label2_font_size);
		int dpSize = px2dip(context, labelSize);
		
		// showBorder picks the bordered layout; without it the plain layout is used.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.SmsCode, 0, 0); 
		// 第一个属性决定是否显示边框
		boolean isWidthMatch = typeArray.getBoolean(R.styleable.SmsCode_showBorder, false);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		if (isWidthMatch) {
			view = inflater.inflate(R.layout.widget_sms_code_show_border, this);
		} else {
			view = inflater.inflate(R.layout.widget_sms_code, this);
		}
		etSmsCode = (EditText) view.findViewById(R.id.etSmsCode);
		etSmsCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
		button = (Button) view.findViewById(R.id.button);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens on a tap until a callback is set.
				if (callback != null) {
					callback.clickSendButton(); // 发送验证码
					// 请求成功后注册接收短信监听器
					if (!StringUtils.isEmpty(mobile)) {
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("mobile", mobile);
						xUtil.sendRequestByPost(mContext, url, paramsMap,
								new XUtil.PostCallbackIA() {

									@Override
									public <T> void onSuccess(
											ResponseInfo<T> responseInfo) {
										registerReceiver();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										
									}
								});
					}
				}
			}
		});
	}
	
	protected void registerReceiver() {
		// A second successful send replaces the countdown and receiver of the first one.
		unregisterReceiver();
		// 设置默认背景颜色
		timer = new SmsCodeTimer(etSmsCode, button, 
				ResourceUtil.getColorIDByName(getContext(), defaultBackgroundColorName),
				ResourceUtil.getColorIDByName(getContext(), "lightgray"));
		timer.start();
		
		handler = new SmsHandler(this);
		filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The highest priority puts this receiver ahead of lower-priority ones.
		filter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() { // 实例化BroadcastReceiver子类
														// &重写onReceiver方法

			@Override
			public void onReceive(Context context, Intent intent) {
				// Each element of "pdus" is one raw PDU; a long SMS arrives as several, and each
				// is parsed on its own.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();
					String from = sms.getOriginatingAddress();
					// Messages without a sender address are skipped.
					if (!TextUtils.isEmpty(from)) {
						// The lookarounds reject digits next to the six: "code 123456, valid 5
						// min" gives 123456, but "12345678" gives nothing.
						String code = match(message, "(?<!\\d)\\d{6}(?!\\d)");
						if (!TextUtils.isEmpty(code)) {
							smsCode = code;
							// The code is passed through the field, and message 1 makes SmsHandler
							// apply it.
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		mContext.registerReceiver(smsReceiver, filter);
	}

	/**
	 * 设置输入框提示语
	 * @param hint
	 */
	public void setHint(String hint) {
		etSmsCode.setHint(hint);
	}
	
	/**
	 * 设置发送验证码的url
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 设置手机号码
	 * @param mobile
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void unregisterReceiver() {
		cancelTimer();
		// handler and the receiver are set together, so a non-null handler means the receiver is
		// still registered. Clearing pending messages stops a code from being applied after
		// teardown.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			mContext.unregisterReceiver(smsReceiver);
			handler = null;
		}
		
		// The button is reset even when nothing was registered.
		button.setBackgroundResource(ResourceUtil.getColorIDByName(getContext(), defaultBackgroundColorName));
		button.setEnabled(true);
		button.setText(ResourceUtil.getStringByID(getContext(), R.string.sms_code));
	}

	private String match(String content, String pattern) {
		String code = null;
		if (!TextUtils.isEmpty(content)) {
			Pattern p = Pattern.compile(pattern);
			Matcher matcher = p.matcher(content);
			// Only the first match is returned; the result is null when the content is empty or
			// nothing matches.
			if (matcher.find()) {
				code = matcher.group();
			}
		}
		return code;
	}

	public void setCallback(SmsCallback callback) {
		this.callback = callback;
	}

	public interface SmsCallback {
		void getMsg(String msg);
		Map<String, String> clickSendButton();
	}

	static class SmsHandler extends Handler {

		/**
		 * A weak reference, so a queued message does not keep a detached view alive; if the view
		 * is gone, the message is dropped.
		 */
		private final WeakReference<SmsCodeView> mOuter;

		public SmsHandler(SmsCodeView mOuter) {
			this.mOuter = new WeakReference<SmsCodeView>(mOuter);
		}

		@Override
		public void handleMessage(Message msg) {
			SmsCodeView outer = mOuter.get();
			if (outer != null && msg.what == 1) {
				// Teardown runs first and clears pending messages, so further matches from the
				// same batch of PDUs are not applied again.
				outer.unregisterReceiver();
				outer.etSmsCode.setText(outer.smsCode);
				if (outer.callback != null) {
					outer.callback.getMsg(outer.smsCode);
				}
			}
		}

	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest dp: 42 px at density 3.0 gives 14 + 0.5, truncated to 14.
		return (int) (pxValue / scale + 0.5f);
	}
}
