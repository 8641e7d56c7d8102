/*
 * Text-entry dialog that reuses AlertDialog's layout. After the parent's onCreate builds the
 * views, the content text is hidden, etInput is shown, and an AlertDialogListener is installed
 * that reads the field when another button is tapped. The Builder mirrors the parent's setters
 * with InputDialog.Builder return types, and its show() creates and shows the dialog. Events reach
 * the caller only if setInputDialogListener has been called.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.galbebex.mobile.R;

/**
 * 输入对话框：提示对话框去掉内容，换成密码输入框，点击其他按钮时交出输入的内容
 */
public class InputDialog extends AlertDialog {
	private InputDialogListener listener;

	protected InputDialog(AlertDialog.Builder builder) {
		super(builder);
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which sets the content view these lookups search.
		findViewById(R.id.tvContent).setVisibility(View.GONE);
		// Final so the anonymous listener can read the field's text at click time.
		final EditText etInput = (EditText) findViewById(R.id.etInput);
		etInput.setVisibility(View.VISIBLE);
		// Installed in onCreate, so it replaces any AlertDialogListener set on this dialog before
		// it was created.
		setAlertDialogListener(new AlertDialogListener() {
			@Override
			public void onDismiss(AlertDialog alertDialog, boolean isCancel) {
				if (listener != null) {
					listener.onDismiss(InputDialog.this, isCancel);
				}
			}

			@Override
			public void onOtherButtonClick(AlertDialog alertDialog, int index) {
				if (listener != null) {
					// Passes the current text untrimmed, with the tapped button's index as the
					// parent reports it.
					listener.onOtherButtonClick(etInput.getText().toString(), index);
				}
			}
		});
	}

	public void setInputDialogListener(InputDialogListener listener) {
		// The listener is read when an event happens, so it may be set after show().
		this.listener = listener;
	}

	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setDialogTitle(String title) {
			super.setDialogTitle(title);
			return this;
		}

		@Override
		public Builder setCancelButtonTitle(String cancelTitle) {
			super.setCancelButtonTitle(cancelTitle);
			return this;
		}

		@Override
		public Builder setOtherButtonTitles(String... otherTitles) {
			super.setOtherButtonTitles(otherTitles);
			return this;
		}

		@Override
		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			super.setCancelableOnTouchOutside(cancelable);
			return this;
		}

		@Override
		public InputDialog show() {
			InputDialog dialog = new InputDialog(this);
			dialog.show();
			return dialog;
		}
	}

	public interface InputDialogListener {
		void onOtherButtonClick(String content, int index);

		void onDismiss(InputDialog inputDialog, boolean isCancel);
	}
}
