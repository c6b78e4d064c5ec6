/*
 * Reuses the parent's dimmed full-screen window and tap-above-to-close with the alert_dialog1
 * layout. Both buttons share one listener, which must tell them apart by id.
 */
package com.galrezo.gardenservice.view;

import android.app.Activity;
import android.view.View;

import com.dallalin.ibulter.R;

/**
 * 底部弹出的清除缓存菜单：清除与返回两个按钮都交给调用者的监听。
 */
public class SelectPicPopupWindow1 extends SelectPicPopupWindow {

	public SelectPicPopupWindow1(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.alert_dialog1);
		getContentView().findViewById(R.id.btn_clear).setOnClickListener(itemsOnClick);
		getContentView().findViewById(R.id.btn_fanhui).setOnClickListener(itemsOnClick);
	}
}
