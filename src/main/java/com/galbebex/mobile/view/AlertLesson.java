/*
 * Lesson-information dialog built on AlertDialog. A Builder subclass narrows each fluent setter's
 * return type, so a chain stays on AlertLesson.Builder and ends in a show() that constructs and
 * displays an AlertLesson. setAlertLessonListener wraps the parent's AlertDialogListener so that
 * listeners receive this AlertLesson rather than the base dialog type.
 */
package com.galbebex.mobile.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * 课程信息对话框：标题、内容和一个关闭按钮
 */
public class AlertLesson extends AlertDialog {

	protected AlertLesson(Builder builder) {
		super(builder);
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}

	public void setAlertLessonListener(final AlertLessonListener listener) {
		// Replaces any AlertDialogListener set before. The adapter forwards both events with
		// AlertLesson.this, so the listener gets the subclass and never needs a cast.
		setAlertDialogListener(new AlertDialogListener() {
			@Override
			public void onDismiss(AlertDialog alertDialog, boolean isCancel) {
				listener.onDismiss(AlertLesson.this, isCancel);
			}

			@Override
			public void onOtherButtonClick(AlertDialog alertDialog, int index) {
				listener.onOtherButtonClick(AlertLesson.this, index);
			}
		});
	}

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		/**
		 * Each override calls the parent setter and returns this as AlertLesson.Builder. A chain
		 * such as setDialogTitle(...).setDialogContent(...).show() therefore resolves to the
		 * AlertLesson version of show.
		 */
		@Override
		public Builder setDialogTitle(String title) {
			super.setDialogTitle(title);
			return this;
		}

		@Override
		public Builder setDialogContent(String content) {
			super.setDialogContent(content);
			return this;
		}

		@Override
		public Builder setCancelButtonTitle(String cancelTitle) {
			super.setCancelButtonTitle(cancelTitle);
			return this;
		}

		@Override
		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			super.setCancelableOnTouchOutside(cancelable);
			return this;
		}

		@Override
		public AlertLesson show() {
			// Builds from this builder's settings and shows at once, then returns the shown dialog
			// so the caller can attach a listener.
			AlertLesson alertLesson = new AlertLesson(this);
			alertLesson.show();
			return alertLesson;
		}
	}

	public interface AlertLessonListener {
		void onDismiss(AlertLesson alertLesson, boolean isCancel);

		void onOtherButtonClick(AlertLesson alertLesson, int index);
	}
}
