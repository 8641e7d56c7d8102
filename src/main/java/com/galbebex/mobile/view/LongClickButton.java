/*
 * Button whose long press starts a Runnable that reposts itself. Each run calls repeatAction and
 * schedules the next after intervalTime while isPressed() stays true, so releasing the finger ends
 * the chain at the next tick. setLongClickRepeatListener must be called first; with no listener,
 * the first run does nothing and stops.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 长按连续触发的按钮：单击照常走OnClickListener，按住不放时每隔intervalTime毫秒回调一次repeatAction，松开即停。
 */
public class LongClickButton extends Button {

	private LongClickRepeatListener repeatListener;
	/** 连续触发的间隔（毫秒） */
	private long intervalTime;
	private Handler handler = new Handler();

	/**
	 * 布局文件中使用
	 */
	public LongClickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 返回true，松开时不再触发单击
				handler.removeCallbacks(repeat);
				// Posted rather than called, so the first action runs on the next handler turn.
				// With intervalTime 100, a hold of about one second gives roughly ten actions.
				handler.post(repeat);
				return true;
			}
		});
	}

	/**
	 * 按住期间连续执行，松开（不再是按下状态）后停止
	 */
	private Runnable repeat = new Runnable() {
		@Override
		public void run() {
			if (isPressed() && repeatListener != null) {
				repeatListener.repeatAction();
				handler.postDelayed(this, intervalTime);
			}
		}
	};

	/**
	 * 设置长按连续触发的监听和间隔
	 * @param listener 监听
	 * @param intervalTime 间隔（毫秒）
	 */
	public void setLongClickRepeatListener(LongClickRepeatListener listener, long intervalTime) {
		this.repeatListener = listener;
		this.intervalTime = intervalTime;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops a pending run so it cannot fire after the view has left the window.
		handler.removeCallbacks(repeat);
		super.onDetachedFromWindow();
	}

	public interface LongClickRepeatListener {
		void repeatAction();
	}
}
