/*
 * Dialog whose Builder hands the mydialog1 layout to the parent builder, and whose create() just
 * returns build().
 */
package com.galrezo.gardenservice.view;

import android.content.Context;

import com.dallalin.ibulter.R;

/**
 * 标题、消息与两个按钮的询问对话框（无日期行），由调用者 showDialog 显示。
 */
public class MyDialog1 extends MyDialog {

	public MyDialog1(Context context) {
		super(context);
	}

	public static class Builder extends MyDialog.Builder {

		public Builder(Context context) {
			// MyDialog2's builder calls the one-argument parent constructor instead of passing a
			// layout.
			super(context, R.layout.mydialog1);
		}

		/**
		 * 只生成，不显示
		 */
		@Override
		public MyDialog create() {
			return build();
		}
	}
}
