/*
 * Shows a group-buy order screen built around one Commodity read from the launching intent's
 * extras. onCreate writes the commodity title and its purchase limit into a header line, then puts
 * an OrderFormFragment into the order frame, reusing one already held by the fragment manager
 * under its class-name tag. The title back button and the hardware back key share one path: pop
 * the fragment back stack if it has entries (the form pushes its submit step there), otherwise ask
 * in a dialog whose confirm button finishes the activity. A PayOwnerTask is started on every
 * resume.
 */
package com.galrezo.gardenservice.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrezo.gardenservice.adapter.PayOwnerTask;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.view.MyDialog;
import com.dallalin.ibulter.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单
 */
public class OrderActivity extends FragmentActivity implements View.OnClickListener
{
	
	private TextView sign;
	private Button back;
	private ActivityTitle title;
	FragmentTransaction transaction;
	OrderFormFragment or;
	/**
	 * Prefix and suffix wrap the amount limit, so a title "X" with limit 5 reads "X(最多购买5件)".
	 */
	String  limitPrefix = "(最多购买";
	String  limitSuffix = "件)";
	/**
	 * Dotted year.month.day pattern, used only for the exit dialog's second title.
	 */
	private SimpleDateFormat sdf =new SimpleDateFormat("yyyy.MM.dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_order_form);
		
		Bundle bundle = getIntent().getExtras();
		
		title = new ActivityTitle(this);
		title.setTitle(getString(R.string.tgxq));
		back = title.getBack();
		back.setOnClickListener(this);
		sign = (TextView) findViewById(R.id.order_sign);
		Commodity commodity = (Commodity) bundle.getSerializable(Commodity.class.getName());
		sign.setText(new StringBuilder(String.valueOf(commodity.getCommodityTitle()))
				.append(limitPrefix).append(commodity.getAmountLimit()).append(limitSuffix).toString());
		// Looking the fragment up by tag keeps a recreated activity from adding a second copy; the
		// fragment retains its instance, so after rotation it is still registered.
		or = (OrderFormFragment) getSupportFragmentManager().findFragmentByTag(OrderFormFragment.class.getName());
		transaction = getSupportFragmentManager().beginTransaction();
		if(or == null){
			or = new OrderFormFragment();
			// The whole extras bundle is handed on, so the fragment reads the same Commodity under
			// the same class-name key.
			or.setArguments(bundle);
			transaction.add(R.id.groupbuy_orderform_frame, or, OrderFormFragment.class.getName());	
		}else {
			transaction.show(or);
		}
		transaction.commit();
	}
	
	@Override
	protected void onResume() 
	{
		// Started before super.onResume and on every resume, not only the first one.
		new PayOwnerTask(this).execute();
		super.onResume();
	}
	
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.title_button_back:
				System.out.println(transaction.isEmpty());
				// A non-empty stack means the submit step is showing, so back returns to the form
				// instead of leaving.
				if(getSupportFragmentManager().getBackStackEntryCount() != 0) 
				{ 
					getSupportFragmentManager().popBackStack(); 
				} else 
				{ 
					outDialog();
				} 
				break;

		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				System.out.println(transaction.isEmpty());
				if(getSupportFragmentManager().getBackStackEntryCount() != 0) 
				{ 
					getSupportFragmentManager().popBackStack(); 
				} else 
				{ 
					outDialog();
				} 
				break;
		}
		// Returning true for every key without calling super means the platform's own key-up
		// handling never runs here.
		return true;
	}
	
	public void outDialog()
	{
		MyDialog.Builder dialog = new MyDialog.Builder(this);
		dialog.setTitle(getString(R.string.system_message));
		dialog.setTitle1(sdf.format(new Date()));
		dialog.setConfirmButton(R.string.confirm, listener);
		dialog.setBackButton(R.string.cancel, listener);
		dialog.setMessage("您真的不再考虑下了?");
		dialog.create();
	}
	
	/**
	 * One listener serves both dialog buttons and tells them apart by the which argument.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE: // “确认”按钮关闭当前界面
					dialog.dismiss();
					finish();
					break;
				case DialogInterface.BUTTON_NEGATIVE: // “取消”按钮关闭对话框
					dialog.dismiss();
					break;
				default:
					break;
			}
		}

	};
}
