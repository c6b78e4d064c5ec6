/*
 * Slides a full-width menu up from the bottom of the screen and reports button taps to a listener.
 * The listener is an OnPopupItemClickListener for the add menu, or an
 * OnListPopupItemClickListener, together with a list position, for the device and camera menus.
 * Each show method inflates a fresh layout and stores its listener and position in fields. onClick
 * works out which button was hit by comparing its id with ids resolved by name, calls the stored
 * listener, then closes the menu. dismiss clears both listeners, so every tap must come from a
 * menu opened by a show method since the last dismiss.
 */
package com.sd.sddemo.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sd.sddemo.util.ResoureExchange;

public class MyPopupMenu extends PopupWindow implements View.OnClickListener{
	private Context context;
	private LayoutInflater inflater ;
	private OnPopupItemClickListener click;
	private OnListPopupItemClickListener listClick;
	private int position;
	/**
	 * Width fills the parent and height wraps the content. With focus, outside touch and a
	 * background set, the window can be closed by touching outside it.
	 */
	public MyPopupMenu(Context context){
		super();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // ColorDrawable(0) is fully transparent, so the background adds nothing visible.
        this.setBackgroundDrawable(new ColorDrawable(0));
	}
	
	public void showAddYKMenu(View parent,OnPopupItemClickListener click){
		this.click = click;
		View view = inflater.inflate(ResoureExchange.getInstance(context).getLayoutId("popup_add_yk"), null);
		// A tap on the root view, outside the buttons, closes the menu without calling any
		// listener.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(ResoureExchange.getInstance(context).getIdId("bt_templet_kt")).setOnClickListener(this);
		view.findViewById(ResoureExchange.getInstance(context).getIdId("bt_templet_ud")).setOnClickListener(this);
		LinearLayout layout = (LinearLayout) view.findViewById(ResoureExchange.getInstance(context).getIdId("layout_templet_list"));
		// The animation runs on the inner button list, not the full-width root.
		layout.startAnimation(AnimationUtils.loadAnimation(context, ResoureExchange.getInstance(context).getAnimId("push_bottom_in")));
		setContentView(view);
    	showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    	update();
	}
	/**
	 * position is stored so onClick can hand it back, telling the caller which list row the menu
	 * was opened for.
	 */
	public void showListMenu(View parent,int position,OnListPopupItemClickListener listClick){
		this.position = position;
		this.listClick = listClick;
		View view = inflater.inflate(ResoureExchange.getInstance(context).getLayoutId("popup_menu_device_list"), null);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(ResoureExchange.getInstance(context).getIdId("bt_update")).setOnClickListener(this);
		view.findViewById(ResoureExchange.getInstance(context).getIdId("bt_delete")).setOnClickListener(this);
		view.findViewById(ResoureExchange.getInstance(context).getIdId("bt_cancel")).setOnClickListener(this);
		LinearLayout layout = (LinearLayout) view.findViewById(ResoureExchange.getInstance(context).getIdId("layout_device_menu_list"));
		layout.startAnimation(AnimationUtils.loadAnimation(context, ResoureExchange.getInstance(context).getAnimId("push_bottom_in")));
		setContentView(view);
    	showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    	update();
	}
	
	/**
	 * 显示网络摄像机的设置菜单
	 */
	public void showCameraListMenu(View parent,int position,OnListPopupItemClickListener listClick){
		this.position = position;
		this.listClick = listClick;
		View view = inflater.inflate(ResoureExchange.getInstance(context).getLayoutId("popup_menu_device_list"), null);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Same layout and ids as showListMenu, with only the update button's label changed. A tap
		// on it still reports which 0.
		Button btUpdate = (Button) view.findViewById(ResoureExchange.getInstance(context).getIdId("bt_update"));
		Button btDelete = (Button) view.findViewById(ResoureExchange.getInstance(context).getIdId("bt_delete"));
		btUpdate.setText(context.getString(ResoureExchange.getInstance(context).getStringId("sd_ipcamera_wifi_seting")));
		btUpdate.setOnClickListener(this);
		btDelete.setOnClickListener(this);
		view.findViewById(ResoureExchange.getInstance(context).getIdId("bt_cancel")).setOnClickListener(this);
		LinearLayout layout = (LinearLayout) view.findViewById(ResoureExchange.getInstance(context).getIdId("layout_device_menu_list"));
		layout.startAnimation(AnimationUtils.loadAnimation(context, ResoureExchange.getInstance(context).getAnimId("push_bottom_in")));
		setContentView(view);
    	showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    	update();
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
		// Clears both listeners, so onClick must call the listener before dismiss. Calling dismiss
		// first would leave the listener null at the callback.
		if(listClick!=null){
			listClick = null;
		}
		if(click!=null){
			click = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Mapping: bt_templet_kt gives 0 and bt_templet_ud gives 1 on click. bt_update gives 0,
		// bt_delete gives 1 and bt_cancel gives 2 on listClick, each with the stored position.
		// Each branch needs the listener set by the matching show method. For example, a bt_update
		// tap after showAddYKMenu reaches listClick while it is unset.
		int id = v.getId();
		if(id==ResoureExchange.getInstance(context).getIdId("bt_templet_kt")){
			click.onItemClick(0);
			dismiss();
		}else if(id==ResoureExchange.getInstance(context).getIdId("bt_templet_ud")){
			click.onItemClick(1);
			dismiss();
		}
		else if(id==ResoureExchange.getInstance(context).getIdId("bt_update")){
			listClick.onItemClick(0,position);
			dismiss();
		}
		else if(id==ResoureExchange.getInstance(context).getIdId("bt_delete")){
			listClick.onItemClick(1,position);
			dismiss();
		}
		else if(id==ResoureExchange.getInstance(context).getIdId("bt_cancel")){
			listClick.onItemClick(2,position);
			dismiss();
		}
	}
	/**
	 * which is 0 or 1, in the order of the two buttons in the add menu.
	 */
	public interface OnPopupItemClickListener{
		public void onItemClick(int which);
	}
	/**
	 * which is 0 for update, 1 for delete and 2 for cancel. position is the value given to the
	 * show method.
	 */
	public interface OnListPopupItemClickListener{
		public void onItemClick(int which,int position);
	}
}
