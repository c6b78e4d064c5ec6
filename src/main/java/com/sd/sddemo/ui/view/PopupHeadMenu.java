/*
 * Wraps one PopupWindow that drops down below a header view with one of two two-item menus: one
 * for adding or listing devices, one for adding a camera manually or automatically. The
 * constructor sets up the window once, and each show method swaps in a new content view and a new
 * listener. onClick closes the window, then reports 0 or 1 to the listener.
 */
package com.sd.sddemo.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.sd.sddemo.util.ResoureExchange;

public class PopupHeadMenu implements View.OnClickListener{
	private Context context;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private OnHeadMenuItemClickListener click;
	public PopupHeadMenu(Context context){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindow = new PopupWindow(context);
		// The width comes from the padding_150 dimension, converted to pixels by
		// getDimensionPixelSize.
		popupWindow.setWidth(context.getResources().getDimensionPixelSize(ResoureExchange.getInstance(context).getDimenId("padding_150")));
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}
	public void showAsDropDownBroadlink(View parent, OnHeadMenuItemClickListener click){
		this.click = click;
		View view = inflater.inflate(ResoureExchange.getInstance(context).getLayoutId("spinner_mc"), null);
		view.findViewById(ResoureExchange.getInstance(context).getIdId("layout_add_device")).setOnClickListener(this);
		view.findViewById(ResoureExchange.getInstance(context).getIdId("layout_device_list")).setOnClickListener(this);
		popupWindow.setContentView(view);
		// Anchored under parent with no horizontal shift, and dropped lower by the padding_5
		// dimension in pixels.
		popupWindow.showAsDropDown(parent, 0, context.getResources().getDimensionPixelSize(ResoureExchange.getInstance(context).getDimenId("padding_5")));
		popupWindow.update();
	}
	public void showAsDropDownIpcamer(View parent, OnHeadMenuItemClickListener click){
		this.click = click;
		View view = inflater.inflate(ResoureExchange.getInstance(context).getLayoutId("spinner_ipcamer"), null);
		view.findViewById(ResoureExchange.getInstance(context).getIdId("layout_add_ipcamer_manual")).setOnClickListener(this);
		view.findViewById(ResoureExchange.getInstance(context).getIdId("layout_add_ipcamer_automatic")).setOnClickListener(this);
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(parent, 0, context.getResources().getDimensionPixelSize(ResoureExchange.getInstance(context).getDimenId("padding_5")));
		popupWindow.update();
	}
	public void dismiss(){
		popupWindow.dismiss();
	}
	/**
	 * Unlike MyPopupMenu, dismiss here leaves the listener alone, so closing before the callback
	 * is fine. Both menus report only 0 and 1, so the listener must know which menu it opened. For
	 * example, 1 means the device list or automatic camera adding.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==ResoureExchange.getInstance(context).getIdId("layout_add_device")){
			dismiss();
			click.onMenuItemClick(0);
		}
		else if(id==ResoureExchange.getInstance(context).getIdId("layout_device_list")){
			dismiss();
			click.onMenuItemClick(1);
		}
		else if(id==ResoureExchange.getInstance(context).getIdId("layout_add_ipcamer_manual")){
			dismiss();
			click.onMenuItemClick(0);
		}
		else if(id==ResoureExchange.getInstance(context).getIdId("layout_add_ipcamer_automatic")){
			dismiss();
			click.onMenuItemClick(1);
		}
	}
	/**
	 * which is 0 for the first item of the shown menu and 1 for the second.
	 */
	public interface OnHeadMenuItemClickListener{
		public void onMenuItemClick(int which);
	}
}
