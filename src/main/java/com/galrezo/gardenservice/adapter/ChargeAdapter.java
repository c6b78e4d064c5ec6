/*
 * Binds a list of Charge records to item_pay_card rows that show each charge's note, charge time
 * and amount. Recycled rows keep their three TextViews in a ViewHolder stored as the row's tag.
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

public class ChargeAdapter extends BaseAdapter {

	private Context mContext;

	private List<Charge> charges;

	private LayoutInflater inflater;

	static class ViewHolder {
		TextView bank;
		TextView date;
		TextView money;
	}

	public ChargeAdapter(Context context, List<Charge> charges) {
		this.mContext = context;
		this.charges = charges;
		// The inflater is fetched once from the context's system service and reused by every
		// getView call.
		inflater = (LayoutInflater) mContext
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
		// The id is just the row index, so it changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {

			// Passing a null parent means the root layout_ attributes of item_pay_card are not
			// applied to the inflated row.
			convertView = inflater.inflate(R.layout.item_pay_card, null);
			viewHolder = new ViewHolder();
			viewHolder.bank = (TextView) convertView.findViewById(R.id.pay_bank);
			viewHolder.date = (TextView) convertView.findViewById(R.id.pay_date);
			viewHolder.money = (TextView) convertView.findViewById(R.id.pay_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Charge charge = charges.get(position);
		viewHolder.bank.setText(charge.getNote());
		viewHolder.date.setText(charge.getChargeTime());
		// Concatenating with an empty string turns the amount into its string form, so setText
		// receives a CharSequence.
		viewHolder.money.setText(charge.getAmount() + "");
		

		return convertView;
	}

}
