/*
 * Two-button confirmation dialog. The constructor only stores the texts; onCreate inflates
 * dialog_confirm, fills the title, content and button labels, and routes each button's click to
 * the DialogCallback. The click handlers read the callback field at tap time, so setCallback must
 * run before the user taps. Neither handler dismisses the dialog.
 */
package com.galbebex.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbebex.mobile.R;

/**
 * 确认对话框：标题、内容、确定和取消两个按钮
 */
public class ConfirmDialog extends Dialog {
	private String title;
	private String content;
	private String okText;
	private String cancelText;
	private DialogCallback callback;

	public ConfirmDialog(Activity activity, String title, String content, String okText, String cancelText) {
		super(activity);
		this.title = title;
		this.content = content;
		this.okText = okText;
		this.cancelText = cancelText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		// Uses Dialog's own title area rather than a view in the layout.
		setTitle(title);
		((TextView) findViewById(R.id.tvContent)).setText(content);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOk.setText(okText);
		btnCancel.setText(cancelText);
		// The callback is read when the button is tapped, not here, so setCallback may come after
		// show() as long as it precedes a tap.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.doConfirm();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.doCancel();
			}
		});
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	public interface DialogCallback {
		void doConfirm();

		void doCancel();
	}
}
