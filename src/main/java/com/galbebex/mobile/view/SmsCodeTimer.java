/*
 * A countdown that disables a button and shows the seconds left on each tick, then re-enables it
 * and restores its label when done. Background colours are swapped only when colour resource ids
 * greater than zero were given.
 */
package com.galbebex.mobile.view;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.galbebex.mobile.R;

@SuppressWarnings("deprecation")
public class SmsCodeTimer extends CountDownTimer {

	/**
	 * 61 seconds, counted in 1000 ms steps by the shorter constructors.
	 */
	public static final int TIME_COUNT = 61000; // 倒计时总时间
	private TextView smsCode;
	private TextView btn;
	private int endStrRid;
	private int normalColor;
	private int timingColor;
	
	public SmsCodeTimer(long millisInFuture, long countDownInterval,
			TextView smsCode, TextView btn, int endStrRid) {
		super(millisInFuture, countDownInterval);
		
		this.smsCode = smsCode;
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	public SmsCodeTimer(TextView smsCode, TextView btn, int endStrRid) {
		super(TIME_COUNT, 1000);
		
		this.smsCode = smsCode;
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	/**
	 * 默认就显示 获取验证码
	 * @param smsCode
	 * @param btn
	 */
	public SmsCodeTimer(TextView smsCode, TextView btn) {
		super(TIME_COUNT, 1000);
		
		this.smsCode = smsCode;
		this.btn = btn;
		this.endStrRid = R.string.sms_code;
	}
	/**
	 * 设置按钮颜色
	 * @param smsCode
	 * @param btn
	 * @param normalColor
	 * @param timingColor
	 */
	public SmsCodeTimer(TextView smsCode, TextView btn, int normalColor, int timingColor) {
		this(smsCode, btn);
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}
	@Override
	public void onFinish() {
		// Zero is the unset default left by constructors without colours, so the background stays
		// as it is.
		if (normalColor > 0) {
			btn.setBackgroundResource(normalColor);
		}
		btn.setEnabled(true);
		btn.setText(endStrRid);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (timingColor > 0) {
			btn.setBackgroundResource(timingColor);
		}
		btn.setEnabled(false);
		// Integer division truncates: 59400 ms left shows "59秒".
		btn.setText((millisUntilFinished / 1000) + "秒");
	}
}
