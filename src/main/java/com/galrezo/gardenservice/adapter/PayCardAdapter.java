/*
 * Adapter showing a list of Charge records, one item_pay_card row each, with the note in the bank
 * field, the charge time and the amount. Views are cached per row in a ViewHolder tag so recycled
 * rows only rebind text.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrezo.gardenservice.model.Charge;
import com.dallalin.ibulter.R;

import java.util.List;

public class PayCardAdapter extends BaseAdapter {

	private Context mContext;
	private List<Charge> charges;
	private LayoutInflater inflater;

	public PayCardAdapter(Context mContext, List<Charge> charges) {

		this.mContext = mContext;
		this.charges = charges;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return charges.size();
	}

	@Override
	public Object getItem(int position) {
		return charges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_pay_card, null);
			holder = new ViewHolder();
			holder.bank = (TextView) view.findViewById(R.id.pay_bank);
			holder.date = (TextView) view.findViewById(R.id.pay_date);
			holder.money = (TextView) view.findViewById(R.id.pay_money);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Charge charge = charges.get(position);
		holder.bank.setText(charge.getNote());
		holder.date.setText(charge.getChargeTime());
		// Concatenating with "" turns the amount into text for setText.
		holder.money.setText(charge.getAmount() + "");
		return view;
	}

	class ViewHolder {
		TextView bank;
		TextView date;
		TextView money;
	}

}
