/*
 * Full-screen popup with a bottom slide animation and a dimmed background, built from a layout by
 * the package-private constructor. The public constructor sends the take-photo and pick-photo
 * buttons to the caller's listener and makes cancel dismiss.
 */
package com.galrezo.gardenservice.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dallalin.ibulter.R;

/**
 * 底部弹出的选图菜单：拍照、从相册选择交给调用者的监听，取消或点到菜单外关闭。
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		this(context, R.layout.alert_dialog);
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 铺满屏幕的半透明弹窗，点到 pop_layout 以外即关闭
	 */
	SelectPicPopupWindow(Activity context, int layout) {
		// MATCH_PARENT both ways covers the screen, so the area above the menu can receive taps.
		// focusable true lets the window take input focus.
		super(LayoutInflater.from(context).inflate(layout, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		final View view = getContentView();
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = view.findViewById(R.id.pop_layout).getTop();
				// Only a release above pop_layout's top closes the popup. Returning true consumes
				// every touch on the content view.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				return true;
			}
		});
	}
}
