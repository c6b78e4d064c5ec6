/*
 * Binds a list of trades to rows showing each trade's note, trade time and amount as text.
 * Recycled rows are reused through a ViewHolder kept in the view's tag, so child views are looked
 * up only once per inflated row.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrezo.gardenservice.model.Trade;
import com.dallalin.ibulter.R;

import java.util.List;

public class TradeAdapter extends BaseAdapter {

	private Context mContext;
	private List<Trade> Trades;
	private LayoutInflater inflater;

	public TradeAdapter(Context context, List<Trade> p) {
		this.mContext = context;
		this.Trades = p;
		inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	class ViewHolder {
		TextView bank;
		TextView date;
		TextView money;
	}

	@Override
	public int getCount() {
		return Trades.size();

	}

	@Override
	public Object getItem(int position) {
		return Trades.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a trade's id shifts whenever items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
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
		final Trade Trade = Trades.get(position);
		
		holder.bank.setText(Trade.getNote());
		holder.date.setText(Trade.getTradeTime());
		// Appending an empty string passes the amount as text. If the amount were an int passed
		// directly, setText would treat it as a string resource id.
		holder.money.setText(Trade.getAmount() + "");
		return view;
	}

}
