/*
 * Shows a RequestLoading view that starts animating as soon as the dialog is created, and is
 * settled later by calling hide(boolean). hide posts a success or failure message to
 * LoadingHandler. That handler is created on the thread that runs onCreate, so the view update
 * runs there. It tells the view the outcome and then hides it. The handler is dropped in onStop
 * and rebuilt in onStart, so hide must be called while the dialog is started, when mHandler is not
 * null.
 */
package com.galbebex.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galbebex.mobile.R;
import com.galbebex.mobile.base.RequestLoading;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog {
	private final String pageName = "LoadingDialog";
	private Context context;
	private RequestLoading rlLoading;
	private LoadingHandler mHandler;
	/**
	 * What codes handleMessage compares against; any other what value is ignored.
	 */
	private int MSG_LOAD_SUCCESS = 1;
	private int MSG_LOAD_FAILURE = 2;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		setContentView(view);
		rlLoading = (RequestLoading) findViewById(R.id.rl_loading);
		// Restarts the animation each time the content is built, so a fresh dialog never shows a
		// finished state.
		rlLoading.restart(true);
		mHandler = new LoadingHandler(this);
	}
	
	// onCreate runs only on the first show, so a dialog shown again gets its handler back here
	@Override
	protected void onStart() {
		super.onStart();
		if(mHandler == null) {
			mHandler = new LoadingHandler(this);
		}
	}
	
	@Override
	public void onStop() {
		if(mHandler != null) {
			mHandler = null;
		}
	}
	
	public void hide(boolean isSuccess) {
		if(isSuccess) {
			mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
		}else {
			mHandler.sendEmptyMessage(MSG_LOAD_FAILURE);
		}
	}
	
	class LoadingHandler extends Handler{
		/**
		 * Held weakly so a message still queued after the dialog goes away does not keep it
		 * reachable.
		 */
		private final WeakReference<LoadingDialog> mOuter;
		
		public LoadingHandler(LoadingDialog view) {
			mOuter = new WeakReference<LoadingDialog>(view);
		}
		
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog out = mOuter.get();
			// If the dialog has already been collected, the message is simply dropped.
			if(out != null) {
				if(msg.what == MSG_LOAD_SUCCESS) {
					out.rlLoading.updateLoading(true);
					// In both branches the outcome is passed to updateLoading before the view is
					// hidden.
					out.rlLoading.setVisibility(View.GONE);
				}else if(msg.what == MSG_LOAD_FAILURE) {
					out.rlLoading.updateLoading(false);
					out.rlLoading.setVisibility(View.GONE);
				}
			}
		}
	}
}
