/*
 * Timer for an ImageIndicatorView carousel. loop() posts playTask on a main-thread Handler after
 * startMills, and playTask then moves one page and reposts itself every intevelMills.
 * setBroadcastEnable(true) must come before loop(), or nothing is scheduled. Clearing the flag, or
 * the view leaving its window, stops the chain at the next tick.
 */
package com.galbebex.mobile.view;

import android.os.Handler;
import android.os.Looper;

/**
 * 轮播控件的自动播放：延时开始后按间隔翻到下一页，最后一页之后回到第一页；控件离开窗口后停止
 */
public class AutoPlayManager {
	private ImageIndicatorView imageIndicatorView;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean broadcastEnable = false;
	// 首次翻页前的等待时间
	private long startMills = 8000;
	// 翻页间隔
	private long intevelMills = 3000;

	private Runnable playTask = new Runnable() {

		@Override
		public void run() {
			// The chain ends by not reposting. Once the flag is off or the view has no window
			// token, the task returns without scheduling itself again.
			if (!broadcastEnable || imageIndicatorView.getWindowToken() == null) {
				return;
			}
			int totalCount = imageIndicatorView.getTotalCount();
			if (totalCount > 1) {
				// Wraps with modulo: with 4 pages, index 3 gives (3 + 1) % 4 = 0, the first page.
				// With one page or none, nothing moves, but the task still reposts.
				imageIndicatorView.setCurrentItem((imageIndicatorView.getCurrentIndex() + 1) % totalCount);
			}
			handler.postDelayed(this, intevelMills);
		}
	};

	public AutoPlayManager(ImageIndicatorView imageIndicatorView) {
		this.imageIndicatorView = imageIndicatorView;
	}

	public void setBroadcastEnable(boolean broadcastEnable) {
		this.broadcastEnable = broadcastEnable;
	}

	/**
	 * @param startMills 首次翻页前的等待（毫秒）
	 * @param intevelMills 翻页间隔（毫秒）
	 */
	public void setBroadcastTimeIntevel(long startMills, long intevelMills) {
		this.startMills = startMills;
		this.intevelMills = intevelMills;
	}

	/**
	 * 开始自动播放
	 */
	public void loop() {
		if (broadcastEnable) {
			// Removing first keeps a second loop() call from starting a parallel chain that would
			// double the paging rate.
			handler.removeCallbacks(playTask);
			handler.postDelayed(playTask, startMills);
		}
	}
}
