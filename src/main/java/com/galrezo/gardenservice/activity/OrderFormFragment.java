/*
 * Order form for one commodity, hosted in OrderActivity's frame. It builds or restores a Product
 * holding quantity, unit price, phone and address, and shows price, count and total. The plus and
 * minus buttons move the count between 0 and the commodity's amount limit and recompute the total
 * rounded to one decimal. The address button opens ChoiceAddressActivity for a result, then copies
 * the chosen address into the Product and its id into GardenPreferences. Submit with a positive
 * count replaces the frame with SumbitFragment, passing the product, commodity title and id, and
 * adds that step to the back stack so the host's back handling returns here.
 */
package com.galrezo.gardenservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.model.Address;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.model.Product;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

import java.math.BigDecimal;

/**
 * 订单１
 */
public class OrderFormFragment extends Fragment implements View.OnClickListener
{
		
	FragmentTransaction transaction;
	private View view;
	private TextView price;
	private TextView number;
	private TextView totalMoney;
	private TextView phoneNumber;
	private ImageView addNum;
	private ImageView cutNum;
	private TextView address;
	private Button newAddress;
	private Button submit;
	private ImageView isAnytimeDawback;
	private ImageView isTimeoutDawback;
	String addressPrefix = "";
	Address addressModel;
	private Commodity commodity;
	private Product product;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps the product field, count included, across configuration
		// changes while the host activity is recreated.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// A saved product wins over the arguments. The commodity is always read from the arguments.
		if(savedInstanceState != null){
			product = (Product) savedInstanceState.getSerializable("product");
		}
		Bundle bundle = getArguments();
		commodity = (Commodity) bundle.getSerializable(Commodity.class.getName());
		if(product == null){
			
			product = new Product();
			// Phone and default address come from the static user held by HomeMenuActivity at the
			// time the view is first built.
			User user = HomeMenuActivity.user;
			product.setPhoneNumber(user.getPhoneNumber());
			product.setAddress(addressPrefix + user.getPublicAddress());
			// no address chosen yet: the order goes to the public address shown, not an earlier order's
			GardenPreferences.setAddressID(getActivity(), 0L);
			
			// The price goes through its text form, so a price printing as "12.5" becomes 12.5.
			String price  = commodity.getPrice().toString();//商品价格
			product.setPrice(Double.parseDouble(price));
		}	
		
		initView(inflater);
		initClick();
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("product", product);
		super.onSaveInstanceState(outState);
	}
	
	private void initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.groupbuy_order_form_check, null);
		price = (TextView) view.findViewById(R.id.orderForm_check_price);
		number = (TextView) view.findViewById(R.id.orderForm_check_number);
		totalMoney = (TextView) view.findViewById(R.id.orderForm_check_total);
		phoneNumber = (TextView) view.findViewById(R.id.orderForm_check_phone);
		address = (TextView) view.findViewById(R.id.orderForm_check_address);
		
		number.setText(new StringBuilder().append(product.getNum()).toString());//产品数量
		price.setText(new StringBuilder().append(product.getPrice()).append("元").toString());//产品价格
		// The first total is the plain product of count and price, for example 2 × 15.5 shows
		// "31.0元"; later taps go through the rounding in onClick.
		totalMoney.setText(new StringBuilder().append(product.getNum() * product.getPrice()).append("元").toString());//产品总额
		address.setText(product.getAddress());
		phoneNumber.setText(product.getPhoneNumber());
		
		addNum = (ImageView) view.findViewById(R.id.image_add);//数量增加
		cutNum = (ImageView) view.findViewById(R.id.image_cut);//数量减少
		newAddress = (Button) view.findViewById(R.id.orderForm_check_newAddress);//选择新地址按钮
		submit = (Button) view.findViewById(R.id.orderForm_check_submit);//提交按钮
		
		isAnytimeDawback = (ImageView) view.findViewById(R.id.isAnytimeDawback);//随时退款图标
		// The service icons are switched to the off image only when the flag is false; otherwise
		// the layout's own image stays.
		if(!commodity.getIsAnytimeDawback())
			isAnytimeDawback.setImageResource(R.drawable.lltg_icon_service_off);
		isTimeoutDawback = (ImageView) view.findViewById(R.id.isTimeoutDawback);//过期退款图标
		if(!commodity.getIsTimeoutDawback())
			isTimeoutDawback.setImageResource(R.drawable.lltg_icon_service_off);
	}
	
	private void initClick()
	{
		addNum.setOnClickListener(this);
		cutNum.setOnClickListener(this);
		newAddress.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on the result code, not the request code, so the address screen must
		// finish with result code 9999 and put an Address under its class-name key.
		switch (resultCode)
		{
			case 9999:
				Bundle bundle = data.getExtras();
				addressModel = (Address) bundle.getSerializable(Address.class.getName());
				address.setText(addressModel.getAddressDetail());
				// The product carries the chosen address, whose id the order sends.
				product.setAddress(addressModel.getAddressDetail());
				GardenPreferences.setAddressID(getActivity(), addressModel.getAddressId());
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		double intPrice = product.getPrice();
		double intTotal;
		switch (v.getId())
		{
			case R.id.image_add:
				// The count is checked before the increment, so it can reach the limit exactly;
				// with limit 5, a tap at 5 greys the plus icon and shows the toast instead.
				if (product.getNum() < commodity.getAmountLimit())//小于最大值
				{
					product.setNum(product.getNum() + 1);
					number.setText(new StringBuilder().append(product.getNum()).toString());
					intTotal = intPrice * product.getNum();
					// ROUND_HALF_UP (mode 4) to one decimal: 2.5 × 3 = 7.5 stays 7.5, while 1.25 ×
					// 3 = 3.75 becomes 3.8.
					BigDecimal bg = new BigDecimal(intTotal);
					totalMoney.setText(UtilString.getTotalMoney(bg.setScale(1, 4).doubleValue()));
				} 
				else
				{
					addNum.setImageResource(R.drawable.lltg_icon_add_gery);//达到最大值，增加图标变灰
					Toast.makeText(getActivity(), "您购买的件数已经超出最多购买数量", Toast.LENGTH_LONG).show();
				}
				// The count is read back from the TextView, which was just set from the product.
				if (Integer.parseInt(number.getText().toString()) > 1){
					cutNum.setImageResource(R.drawable.lltg_icon_cut_blue);
				}
				break;

			case R.id.image_cut:
				// The count can drop from 1 to 0 but never below, and submit refuses a zero count.
				if (product.getNum() <= 0)//数量不能小于0
					break;
				product.setNum(product.getNum() - 1);
				// After any decrement the count is below the limit again, so the plus icon goes
				// back to its normal image.
				addNum.setImageResource(R.drawable.lltg_icon_add);
				number.setText(new StringBuilder().append(product.getNum()).toString());
				intTotal = intPrice * product.getNum();
				BigDecimal bg = new BigDecimal(intTotal);
				totalMoney.setText(UtilString.getTotalMoney(bg.setScale(1, 4).doubleValue()));
				if (Integer.parseInt(number.getText().toString()) > 1)
				{
					cutNum.setImageResource(R.drawable.lltg_icon_cut_blue);
				} else
				{
					cutNum.setImageResource(R.drawable.lltg_icon_cut);//不大于1，减少按钮变灰
				}
				break;
			case R.id.orderForm_check_newAddress:
				Intent intent = new Intent(getActivity(),ChoiceAddressActivity.class);
				// Request code 9999 matches the result code onActivityResult expects.
				startActivityForResult(intent, 9999);
				break;
			case R.id.orderForm_check_submit:
				if(product.getNum() > 0){
					SumbitFragment sFragment = new SumbitFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("myProduct", product);
					bundle.putString("commodityTitle", commodity.getCommodityTitle());
					bundle.putLong("commodityId", commodity.getCommodityId());
					sFragment.setArguments(bundle);
					// The fragment's manager is the host's, and replace uses the host's frame id,
					// so the host's back-stack pop brings this form back with its retained
					// product.
					transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.groupbuy_orderform_frame, sFragment);
					transaction.addToBackStack(null);
					transaction.commit();
				}else
					UtilString.showToast(getActivity(), "请输入购买数量!");
				break;
		}
	}
}
