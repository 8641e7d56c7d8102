/*
 * A Dialog built from its Builder's settings in onCreate, so its views exist only once show has
 * run. Buttons are added to llButtons in order, cancel first with index -1 and then the others by
 * index; every click dismisses the dialog, and the dismiss listener reports whether a non-cancel
 * button was used.
 */
package com.galbebex.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.R;

/**
 * 提示对话框：标题、内容、取消按钮和其他按钮，点击后关闭
 */
public class AlertDialog extends Dialog {
	private Builder builder;
	private AlertDialogListener listener;
	// 由取消按钮或外部点击关闭
	private boolean isCancel = true;

	protected AlertDialog(Builder builder) {
		// The Builder is kept and read later in onCreate, not copied here.
		super(builder.context);
		this.builder = builder;
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert);
		setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
		((TextView) findViewById(R.id.tvTitle)).setText(builder.title);
		((TextView) findViewById(R.id.tvContent)).setText(builder.content);
		LinearLayout llButtons = (LinearLayout) findViewById(R.id.llButtons);
		// The cancel button is always present and leftmost; index -1 tells its click handler not
		// to report a choice.
		addButton(llButtons, builder.cancelTitle, -1);
		for (int i = 0; builder.otherTitles != null && i < builder.otherTitles.length; i++) {
			addButton(llButtons, builder.otherTitles[i], i);
		}
		// Set in onCreate, so it only reports dismisses of a dialog that has been created.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					// Runs on every dismiss, including the back key and outside touches, which
					// leave isCancel true.
					listener.onDismiss(AlertDialog.this, isCancel);
				}
			}
		});
	}

	private void addButton(LinearLayout llButtons, String title, final int index) {
		Button button = new Button(getContext());
		button.setText(title);
		// Zero width with weight 1 splits the row evenly: three buttons get a third each.
		button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index >= 0) {
					// Cleared before dismiss so that the dismiss listener sees false.
					isCancel = false;
					if (listener != null) {
						listener.onOtherButtonClick(AlertDialog.this, index);
					}
				}
				dismiss();
			}
		});
		llButtons.addView(button);
	}

	public void setAlertDialogListener(AlertDialogListener listener) {
		this.listener = listener;
	}

	public static class Builder {
		private Context context;
		private String title;
		private String content;
		private String cancelTitle;
		private String[] otherTitles;
		/**
		 * Unlike ActionSheet, an outside touch closes the dialog by default.
		 */
		private boolean cancelableOnTouchOutside = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setDialogTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setDialogContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setCancelButtonTitle(String cancelTitle) {
			this.cancelTitle = cancelTitle;
			return this;
		}

		public Builder setOtherButtonTitles(String... otherTitles) {
			this.otherTitles = otherTitles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			this.cancelableOnTouchOutside = cancelable;
			return this;
		}

		public AlertDialog show() {
			// A new dialog is made for each show from this Builder's current values.
			AlertDialog dialog = new AlertDialog(this);
			dialog.show();
			return dialog;
		}
	}

	public interface AlertDialogListener {
		void onDismiss(AlertDialog alertDialog, boolean isCancel);

		void onOtherButtonClick(AlertDialog alertDialog, int index);
	}
}
