/*
 * Builds and shows a prompt dialog from a layout. Builder gathers texts, an optional custom view,
 * button labels with listeners and size ratios; build then inflates the layout, fills or hides
 * each part, wires the buttons and sizes the window. create builds and shows at once, while
 * subclasses can pass another layout and call build themselves.
 */
package com.galrezo.gardenservice.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dallalin.ibulter.R;

/**
 * 系统提示对话框：标题、日期副标题、消息或自定义内容、返回与确定两个按钮。
 * 确定回调 BUTTON_POSITIVE，返回回调 BUTTON_NEGATIVE，由回调自行关闭；未设置的按钮不显示。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		// Uses the app's Dialog style for the window.
		super(context, R.style.Dialog);
	}

	public static class Builder {
		protected Context context;
		private int layout;
		private String title;
		private String title1;
		private String message;
		private String confirmText;
		private String backText;
		private View contentView;
		private DialogInterface.OnClickListener confirmListener;
		private DialogInterface.OnClickListener backListener;
		/**
		 * Fractions of the screen size; 0 or less means the default width of 85% and a
		 * wrap-content height.
		 */
		private float widthRec;
		private float heightRec;

		public Builder(Context context) {
			this(context, R.layout.mydialog);
		}

		/**
		 * A layout given here needs the dialog_confirm and dialog_back buttons, which setButton
		 * uses without a null check, and dialog_content when a content view is set; the three text
		 * views may be missing.
		 */
		protected Builder(Context context, int layout) {
			this.context = context;
			this.layout = layout;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle1(String title1) {
			this.title1 = title1;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 替换消息区
		 */
		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
			this.confirmText = text;
			this.confirmListener = listener;
			return this;
		}

		public Builder setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
			// The resource string is read now, with the builder's context.
			return setConfirmButton(context.getString(textId), listener);
		}

		public Builder setBackButton(String text, DialogInterface.OnClickListener listener) {
			this.backText = text;
			this.backListener = listener;
			return this;
		}

		public Builder setBackButton(int textId, DialogInterface.OnClickListener listener) {
			return setBackButton(context.getString(textId), listener);
		}

		/**
		 * 宽度占屏幕宽度的比例
		 */
		public Builder setWidthRec(float widthRec) {
			this.widthRec = widthRec;
			return this;
		}

		/**
		 * 高度占屏幕高度的比例
		 */
		public Builder setHeightRec(float heightRec) {
			this.heightRec = heightRec;
			return this;
		}

		/**
		 * 生成对话框并显示
		 */
		public MyDialog create() {
			MyDialog dialog = build();
			dialog.show();
			return dialog;
		}

		/**
		 * Does not show the dialog; create does that.
		 */
		protected MyDialog build() {
			final MyDialog dialog = new MyDialog(context);
			View view = LayoutInflater.from(context).inflate(layout, null);
			setText(view, R.id.dialog_title, title);
			setText(view, R.id.dialog_title1, title1);
			setText(view, R.id.dialog_message, message);
			if (contentView != null) {
				ViewGroup content = (ViewGroup) view.findViewById(R.id.dialog_content);
				// Whatever the layout put in dialog_content is removed before the custom view
				// fills it.
				content.removeAllViews();
				content.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			setButton(view, R.id.dialog_confirm, confirmText, confirmListener, dialog,
					DialogInterface.BUTTON_POSITIVE);
			setButton(view, R.id.dialog_back, backText, backListener, dialog,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(view);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// On a 1080×1920 screen with no ratios set the window is 918 px wide and wraps its
			// content; heightRec 0.5 would make it 960 px tall.
			dialog.getWindow().setLayout(
					(int) (dm.widthPixels * (widthRec > 0 ? widthRec : 0.85f)),
					heightRec > 0 ? (int) (dm.heightPixels * heightRec)
							: WindowManager.LayoutParams.WRAP_CONTENT);
			return dialog;
		}

		private void setText(View view, int id, String text) {
			TextView textView = (TextView) view.findViewById(id);
			if (textView == null) {
				return;
			}
			// Only null hides a field; an empty string leaves it visible and blank.
			if (text == null) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(text);
			}
		}

		private void setButton(View view, int id, String text,
				final DialogInterface.OnClickListener listener, final Dialog dialog,
				final int which) {
			Button button = (Button) view.findViewById(id);
			// A button without text is hidden, even if a listener was given.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button given text but a null listener is shown and does nothing when
					// tapped.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
