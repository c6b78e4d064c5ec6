/*
 * Shows one dialog at a time across the app, either a loading message or an alert with a single OK
 * button, built from a style, layout and view ids looked up by name through ResoureExchange. Both
 * show methods close any dialog that is already showing before building a new one. dismiss and
 * isShowing act on whichever dialog was shown last, through the one static field.
 */
package com.sd.sddemo.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sd.sddemo.util.ResoureExchange;

public class MyDialog {
	  /**
	   * Shared by every call. dismiss leaves the dismissed dialog here, so isShowing reports false
	   * for it instead of seeing null.
	   */
	  private static Dialog dialog;
	  public static void showLoading(Context cxt,CharSequence content){
		 if(dialog!=null&&dialog.isShowing()){
			 dialog.dismiss();
			 dialog=null;
		 }
		 dialog=new Dialog(cxt, ResoureExchange.getInstance(cxt).getStyleId("dialog_hint"));
		 dialog.setContentView(ResoureExchange.getInstance(cxt).getLayoutId("dialog"));
		 TextView tv_content=(TextView) dialog.findViewById(ResoureExchange.getInstance(cxt).getIdId("tv_mydialog_content"));
		 tv_content.setText(content);
		 dialog.show();
	  }
	  public static void showAlert(Context cxt,CharSequence content){
			 if(dialog!=null&&dialog.isShowing()){
				 dialog.dismiss();
				 dialog=null;
			 }
			 dialog=new Dialog(cxt, ResoureExchange.getInstance(cxt).getStyleId("dialog_hint"));
			 dialog.setContentView(ResoureExchange.getInstance(cxt).getLayoutId("dialog_hint"));
			 // Hiding the cancel button leaves OK as the only button, and OK closes the alert
			 // through the static dismiss.
			 dialog.findViewById(ResoureExchange.getInstance(cxt).getIdId("bt_dialog_cancel")).setVisibility(View.GONE);
			 dialog.findViewById(ResoureExchange.getInstance(cxt).getIdId("bt_dialog_ok")).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			 TextView tv_content=(TextView) dialog.findViewById(ResoureExchange.getInstance(cxt).getIdId("tv_dialog_content"));
			 tv_content.setText(content);
			 dialog.show();
		  }
	  /**
	   * Returns true only when a showing dialog was closed. It returns false when none was ever
	   * created or the last one is already hidden.
	   */
	  public static boolean dismiss(){
		  boolean bool=false;
		  if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				bool=true;
		  }
		  return bool;
	  }
	  public static boolean isShowing(){
		  return dialog != null ? dialog.isShowing() : false;
	  }
}
