package com.alnoza.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.dallalin.ibulter.R;
import com.melsatra.MobileClientLib.InfoDevice;

import java.util.ArrayList;

/**
 * Warning dialogs of the intercom screens.
 */
public class WarnDialog
{
	/**
	 * Closes the progress dialog (if any) and shows the intercom error code.
	 */
	public static void showDialog(Activity activity, ProgressDialog progress, int errNo)
	{
		if (progress != null)
			progress.dismiss();
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.warn))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("错误码：" + errNo)
				.setPositiveButton(activity.getString(R.string.ok), null)
				.show();
	}

	/**
	 * A call or alarm from the devices of list: brings the screen to the front when asked and names
	 * the devices in a dialog. Nothing to show for a null or empty list.
	 */
	public static void applicationBroughtWarn(Context context, Activity activity, ArrayList<? extends InfoDevice> list,
			boolean bringToFront)
	{
		if (list == null || list.isEmpty())
			return;
		if (bringToFront)
			context.startActivity(new Intent(context, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		StringBuilder names = new StringBuilder();
		for (InfoDevice device : list)
			names.append(device.DeviceName).append('\n');
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.warn))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(names.append("呼叫").toString())
				.setPositiveButton(activity.getString(R.string.ok), null)
				.show();
	}
}
