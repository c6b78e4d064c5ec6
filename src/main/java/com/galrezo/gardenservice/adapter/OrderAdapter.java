/*
 * Adapter binding a list of orders to item_order rows, each showing the product image, title,
 * total price and an order status. The status is derived from two string fields. Each row's
 * background marks whether it is the last row in the list.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrezo.gardenservice.model.Order;
import com.galrezo.gardenservice.util.ImageLoader;
import com.dallalin.ibulter.R;

import java.util.List;

/**
 * @ClassName: OrderAdapter 
 */
public class OrderAdapter extends BaseAdapter{
	
	Context mContext;
	List<Order> orders;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	
	public OrderAdapter(Context context,List<Order> list){
		this.mContext=context;
		this.orders=list;
		// The inflater is fetched from the system service; LayoutInflater.from does the same.
		inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(context);
	}
	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int arg0) {
		return orders.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		ViewHolder holder;
		// Child views are cached in a ViewHolder tag on first inflation and reused for recycled
		// rows.
		if(view==null){
			view=inflater.inflate(R.layout.item_order, null);
			holder=new ViewHolder();
			
			holder.order_photo=(ImageView) view.findViewById(R.id.order_photo);
			holder.order_name=(TextView) view.findViewById(R.id.order_name);
			holder.total_price=(TextView) view.findViewById(R.id.total_price);
			holder.order_status=(TextView) view.findViewById(R.id.order_status);
			
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		
		Order order=orders.get(position);
		imageLoader.DisplayImage(order.getPicUrl(), holder.order_photo, false);
		holder.order_name.setText(order.getCommodityTitle());
		holder.total_price.setText("总价:￥"+order.getAmount());
		// Statuses are compared as the text "0.0", so any other value, including "0", counts as
		// completed or paid. An unfinished trade shows unpaid or paid; a finished one always shows
		// trade completed.
		if(order.getTradeStatus().equals("0.0")){//完成状态：1完成0未完成。
			if(order.getPaymentStatus().equals("0.0")){//支付状态：1已支付;0未支付 
				holder.order_status.setText("未支付");
			}else{
				holder.order_status.setText("已支付");
			}
		}else{
			holder.order_status.setText("交易完成");
		}
		// The background is set on every bind because a recycled view may carry the other
		// drawable; only the final position gets back_bottom1.
		if(position+1==orders.size()){
			view.setBackgroundResource(R.drawable.back_bottom1);
		}else{
			view.setBackgroundResource(R.drawable.back_middle1);
		}
		return view;
	}
	class ViewHolder{
		ImageView order_photo;
		TextView order_name;
		TextView total_price;
		TextView order_status;
	}

}
