/*
 * A thin MyDialog subclass: its Builder only forwards the context and inherits everything else
 * unchanged.
 */
package com.galrezo.gardenservice.view;

import android.content.Context;

/**
 * 切换户号用的对话框，外观与行为同 MyDialog（create() 即显示）。
 */
public class MyDialog2 extends MyDialog {

	public MyDialog2(Context context) {
		super(context);
	}

	public static class Builder extends MyDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
