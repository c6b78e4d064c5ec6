/*
 * Shows one nearby shop's details, loaded from the server by the shop id passed in the launching
 * intent, together with its activity list, logo, favourite state and a payment dialog. Each
 * onResume starts GetDeatilTask, whose result fills the shop field and then chains GetActivityTask
 * for the same shop. The favourite tasks and the payment dialog read that same shop field, so they
 * depend on the detail load having finished first. The recharge link shows a four-page notice
 * pager only the first time; after that it opens PayMentActivity directly.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.BusinessAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityBottom;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Event;
import com.galrezo.gardenservice.model.Shop;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.util.UtilString;
import com.galrezo.gardenservice.view.MyDialog;
import com.dallalin.ibulter.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class NearByStoreDetailActivity extends BaseActivity implements OnClickListener{
	
	static final String TOKEN = "token";
	static final String UID = "uid";
	ActivityBottom bottom;
	private Activity activity;
	private Context mContext;
	private BusinessAdapter adapter;
	/**
	 * Null until GetDeatilTask succeeds; FavTask, DelFavTask, the payment confirm button and the
	 * logo display all dereference it.
	 */
	private Shop shop;
	boolean isFav;
	private TextView shopTitle,shopDesc,shopAddress,favTextView;
	private ListView listView;
	private ImageView inage;
	/**
	 * Every network task except FavTask stores its response here as well as returning it, so the
	 * field holds whichever of them finished most recently.
	 */
	private com.galrezo.gardenservice.result.Result result;
	private ImageLoader imageLoader;
	/**
	 * Read from the intent extra keyed by Shop's class name, falling back to 0 when the extra is
	 * absent.
	 */
	private Long shopId;
	ProgressDialog dialog;
	private ActivityTitle  title;
	private String strPayMentMoney;
	private TextView recharge;
	private MyDialog myDialog;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	MyDialog.Builder builder;
	private NearByStoreDetailActivity.NoticeDialog noticeDialog;
	
	View contentView = null;
	private Button btn_pay;

	
	/**
	 * Row clicks for the card-type list: the clicked row is expanded and shows the checked radio,
	 * and every other row is collapsed and unchecked.
	 */
	OnItemClickListener oicl = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try{
				// Walks the parent's current children by index up to arr.length; any exception
				// thrown inside the loop is caught and only the clicked position is printed.
				for(int i=0;i<arr.length;i++){
					View childView = parent.getChildAt(i).findViewById(R.id.zbdj_child_view);
					ImageView image = (ImageView)parent.getChildAt(i).findViewById(R.id.check_radio);
					if(i==position){
						childView.setVisibility(View.VISIBLE);
						image.setImageResource(R.drawable.lltg_icon_radio_on);
					}else{
						childView.setVisibility(View.GONE);
						image.setImageResource(R.drawable.radio_unchecked);
					}
				}
			}catch(Exception e){
				System.out.println(position);
			}
		}
	};
	
	/**
	 * Four-page notice pager shown in a MyDialog, with one indicator dot per page kept in step
	 * with the selected page.
	 */
	public static class NoticeDialog{
		Context context;
		private ViewPager mvp;
		private LinearLayout ll;
		private ViewGroup vg;
		private MyDialog.Builder dialog;
		ArrayList<View> aViews;
		ImageView[] images;
		private ImageView iv;
		MyDialog myDialog;
		public NoticeDialog(Context context){
			this.context = context;
		}
		/**
		 * initView must run before create() because it builds the pager that becomes the dialog's
		 * content; the dialog reference is kept so the last page's button can cancel it.
		 */
		public void showNoticeDialog(){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			dialog = new MyDialog.Builder(context);
			dialog.setTitle(context.getString(R.string.system_message));
			dialog.setTitle1(sdf.format(new Date()));
			// Dialog size is given as fractions, 90% wide and 70% high.
			dialog.setWidthRec(0.9f);
			dialog.setHeightRec(0.7f);
			View view =initView(); 
			dialog.setContentView(view);
			myDialog = dialog.create();
		}
		/**
		 * Inflates the container and four page layouts, and wires the fourth page's submit button
		 * to open PayMentActivity and close the dialog.
		 */
		private View initView() {
			
			aViews = new ArrayList<View>();
			LayoutInflater lf = LayoutInflater.from(context);
			vg = (ViewGroup) lf.inflate(R.layout.dialog_message_main,null);
			View v1 = lf.inflate(R.layout.dialog_notice1,null);
			View v2 = lf.inflate(R.layout.dialog_notice2,null);
			View v3 = lf.inflate(R.layout.dialog_notice3,null);
			View v4 = lf.inflate(R.layout.dialog_notice4,null);
			Button button =(Button)v4.findViewById(R.id.notice4_button_submit);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PayMentActivity.class);
					context.startActivity(intent);
					myDialog.cancel();
				}
			});
			
			aViews.add(v1);
			aViews.add(v2);
			aViews.add(v3);
			aViews.add(v4);
			mvp=(ViewPager) vg.findViewById(R.id.viewpager);
			ll = (LinearLayout) vg.findViewById(R.id.group);
			// One dot per page; the first starts highlighted to match the pager's initial page 0.
			images = new ImageView[aViews.size()];
			for (int i = 0; i < images.length; i++) {
				// Each dot is 10 by 10 with a 10 left margin, which spaces them out in the centred
				// row.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10,10);
				lp.setMargins(10, 0, 0, 0);
				iv = new ImageView(context);
				iv.setLayoutParams(lp);
				if(i==0){
				iv.setBackgroundResource(R.drawable.notice_point_find);
				}else{
					iv.setBackgroundResource(R.drawable.notice_point_unfind);
				}
				images[i] = iv;
				ll.setGravity(Gravity.CENTER);
				ll.addView(images[i]);
			}
			// The adapter and listener are field initialisers, so they already exist when this
			// runs after construction.
			mvp.setAdapter(pa);
			mvp.setOnPageChangeListener(opcl);
			return vg;
		}
		OnPageChangeListener opcl = new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Only the neighbours of the new page are reset, since a swipe moves one page at a
				// time. Example with 4 pages, selecting page 2: dots 1 and 3 are cleared and dot 2
				// is highlighted; selecting page 0 skips the left neighbour.
				if(arg0!=0){
					images[arg0-1].setBackgroundResource(R.drawable.notice_point_unfind);	
				}
				if(arg0+1<images.length){
					images[arg0+1].setBackgroundResource(R.drawable.notice_point_unfind);
				}
				images[arg0].setBackgroundResource(R.drawable.notice_point_find);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		};
		/**
		 * Serves the four prebuilt page views in aViews; each page is the same view object every
		 * time, so it is added to the container on instantiate and removed on destroy.
		 */
		PagerAdapter pa = new PagerAdapter() {


			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Works because instantiateItem returns the page view itself as the key object.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return aViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(aViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(aViews.get(position));
				return aViews.get(position);
			}
		};
	}
	/**
	 * Layout and views are set up here, while the network loads run in onResume so the details
	 * refresh each time the screen returns to the front.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_store);
		mContext = this;
		activity = this;
		shopId =getIntent().getLongExtra(Shop.class.getName(), 0);
		initView();
	}

	/**
	 * Finds and wires the views; the title, name and address text stays empty until GetDeatilTask
	 * fills it.
	 */
	private void initView() {
		imageLoader = new ImageLoader(mContext);
		title= new ActivityTitle(this);
		recharge=(TextView) findViewById(R.id.nearby_store_recharge);
		recharge.setOnClickListener(this);
		shopTitle=(TextView) findViewById(R.id.shgw_text_ibulter);
		shopDesc=(TextView) findViewById(R.id.shgw_text_shopDesc);
		shopAddress=(TextView) findViewById(R.id.shgw_text_shopAdd);
		inage=(ImageView) findViewById(R.id.ddsj_image_icon);
		inage.setOnClickListener(this);
		shopTitle.setOnClickListener(this);
		favTextView=(TextView) findViewById(R.id.shgw_text_shopFav);
		favTextView.setOnClickListener(this);
		btn_pay=(Button) findViewById(R.id.btn_pay);
		// Opens a payment dialog where the user enters an amount and a payment password; it shows
		// the discounted price and sends the payment through payTask.
		btn_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				
				AlertDialog alertDialog = new AlertDialog.Builder(NearByStoreDetailActivity.this).create();
				alertDialog.show();
				// Clearing these flags and asking for a visible input state lets the soft keyboard
				// open for the dialog's edit fields.
				alertDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				alertDialog.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.dialog_pay);
				window.setGravity(Gravity.CENTER);

				int windowWidth = GardenPreferences
						.getWidth(NearByStoreDetailActivity.this);


				// Dialog width is 90% of the stored screen width, for example 1080 gives 972.
				int dialogWidth = (int) (windowWidth * 0.9);

				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = dialogWidth;

				window.setAttributes(lp);
				

				final EditText edit_pwd = (EditText) window.findViewById(R.id.edit_pwd);
				final EditText edit_ammount = (EditText) window.findViewById(R.id.edit_ammount);
				final TextView text_ammount = (TextView) window.findViewById(R.id.text_ammount);

				Button dialog_confirm = (Button) window
						.findViewById(R.id.dialog_confirm);
				Button dialog_back = (Button) window.findViewById(R.id.dialog_back);
				
				// Recomputes the displayed amount after each edit to the amount field.
				edit_ammount.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					public void afterTextChanged(Editable s) {
						// 计算订单金额
						try {
						// Empty, zero or negative input, or a shop that has not loaded yet, shows
						// 0.00.
						if (edit_ammount.getText().toString() == null || edit_ammount.getText().toString().equals("") || Double.valueOf(edit_ammount.getText().toString()) <=0 || shop == null) {
							text_ammount.setText("0.00");
						} else {
							DecimalFormat df = new DecimalFormat("0.00");
							// Applies the shop discount as a percentage. Example: input 200 with
							// getDiscount() returning 85 gives 200 × 85 / 100 = 170.00.
							text_ammount.setText(df.format(Double.valueOf(edit_ammount.getText().toString()) * shop.getDiscount() / 100) +"");
						}
						} catch (NumberFormatException e) {
							text_ammount.setText("0.00");
						}
					}
				});
				// Validates the inputs, closes the dialog and starts payTask with the amount, the
				// hashed password and the shop id.
				dialog_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DecimalFormat df = new DecimalFormat("0.00");
						// Requires a non-blank amount and password, and an amount that contains at
						// least one digit; otherwise a toast asks for both.
						if (edit_ammount.getText().toString().trim()==null || edit_pwd.getText().toString().trim()==null || edit_ammount.getText().toString().trim().equals("") ||edit_pwd.getText().toString().trim().equals("") || !edit_ammount.getText().toString().matches(".*\\d.*")) {
							Toast.makeText(NearByStoreDetailActivity.this, "请输入金额与支付密码", 1).show();
						} else {
							
							alertDialog.dismiss();
							// payTask reads its arguments by position: amount formatted to two
							// decimals (for example "50" becomes "50.00"), the MD5 of the
							// password, then the shop id as text.
							new payTask().execute(df.format(Double.valueOf(edit_ammount.getText().toString())),UtilString.md5(edit_pwd.getText().toString()),shop.getShopId()+"");
						}

					}
				});

				dialog_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						alertDialog.dismiss();
					}
				});

				
				

				
				
				
			}

		});

	}
	/**
	 * Sets the favourite label text and its left icon; setCompoundDrawables needs explicit bounds,
	 * so the icon is given its intrinsic minimum size.
	 */
	private void setFav(int drawableID,int textID){
		Drawable drawable= getResources().getDrawable(drawableID);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		favTextView.setCompoundDrawables(drawable, null, null, null);
		favTextView.setText(getString(textID));
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so the details, the favourite state and the activity list are
		// fetched again each time.
		new GetDeatilTask(activity).execute(shopId);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// Both the shop name and the logo open the introduction screen with the loaded shop
		// object.
		switch (v.getId()) {
		case R.id.shgw_text_ibulter:
			Intent in = new Intent(this,NearByStoreIntroduceActivity.class);
			in.putExtra("shop", shop);
			startActivity(in);
			break;
		case R.id.ddsj_image_icon:
			in = new Intent(this,NearByStoreIntroduceActivity.class);
			in.putExtra("shop", shop);
			startActivity(in);
			break;
		case R.id.shgw_text_shopFav:
			// The action is chosen by the label's exact current text: one text starts an
			// unfavourite request, the other a favourite request, and any other text does nothing.
			if(favTextView.getText().equals("取消收藏")){
				new DelFavTask(activity).execute();
			}else if(favTextView.getText().equals("点击收藏")){
				new FavTask(activity).execute();
			}
			break;
		case R.id.nearby_store_recharge:
			noticeDialog = new NoticeDialog(mContext);
			// The first-time flag is cleared right after the notice dialog is shown, so later taps
			// go straight to PayMentActivity.
			if(GardenPreferences.getIsFristGetCard(this)){
				noticeDialog.showNoticeDialog();
				GardenPreferences.setIsFristGetCard(this);
			}else{
				startActivity(new Intent(this,PayMentActivity.class));
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a recharge amount dialog whose confirm button closes it and moves on to the
	 * set-password dialog.
	 */
	private void showPayMentDialog(Context activity) {
		builder = new MyDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.system_message));
		builder.setTitle1(sdf.format(new Date()));
		builder.setHeightRec(0.7f);
		contentView= LayoutInflater.from(activity).inflate(R.layout.activity_payment,null);
		RelativeLayout titleLayout=(RelativeLayout) contentView.findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.GONE);
		Button payment_button =(Button) contentView.findViewById(R.id.payment_button);
		final EditText editText =(EditText)contentView.findViewById(R.id.payment_edit);
		payment_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				strPayMentMoney = editText.getText().toString();
				// An empty amount shows a toast instead of being parsed.
				if(!"".equals(strPayMentMoney)&&strPayMentMoney!=null){
					// The amount is parsed as a whole number, and values below 500 are refused;
					// for example "300" shows a toast and "800" continues.
					if(Integer.parseInt(strPayMentMoney)<500){
						UtilString.showToast(mContext, "充值金额不得小于500元");
					}else{
						myDialog.dismiss();
						showSetPasswordDialog(mContext);
					}
				}else{
					UtilString.showToast(mContext, "充值金额不能为空");
				}
			}
		});
		builder.setContentView(contentView);
		myDialog = builder.create();
	}
	/**
	 *  是否设置支付密码弹框
	 * @param activity
	 */
	private void showSetButtonDialog(Context activity) {
		MyDialog.Builder dialog = new MyDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.system_message));
		dialog.setTitle1(sdf.format(new Date()));
		// The confirm button's listener opens the set-password dialog and closes this one.
		dialog.setConfirmButton(getString(R.string.setPayPassword),buttonListener);
		dialog.create();
	}
	private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			showSetPasswordDialog(NearByStoreDetailActivity.this);
			dialog.dismiss();
		}
	};
	/**
	 * Both buttons share pwListener, which tells them apart by the button index.
	 */
	private void showSetPasswordDialog(Context activity){
		MyDialog.Builder dialog = new MyDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.system_message));
		dialog.setTitle1(sdf.format(new Date()));
		dialog.setHeightRec(0.6f);
		dialog.setConfirmButton(activity.getString(R.string.confirm),pwListener);
		dialog.setBackButton(activity.getString(R.string.cancel), pwListener);
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.set_pay_password, null);
		dialog.setContentView(contentView);
		dialog.create();
	}
	private void showSuccessDialog(Context activity){
		MyDialog.Builder dialog = new MyDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.system_message));
		dialog.setTitle1(sdf.format(new Date()));
		
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_success, null);
		dialog.setContentView(contentView);
		dialog.create();
	}
	/**
	 * BUTTON1 (confirm) shows the success dialog before closing; BUTTON2 only closes.
	 */
	private DialogInterface.OnClickListener pwListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON1: //confirm
				showSuccessDialog(NearByStoreDetailActivity.this);
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON2: //返回
				dialog.dismiss();
				break;
			}
		}
	};
	/**
	 * Labels shown by CardTypeListAdapter; oicl also uses this length as its row count.
	 */
	String[] arr ={"￥1000","￥2000","￥3000",};
	/**
	 * Card-type rows with a one-based index; the first row is drawn expanded and checked, and all
	 * others collapsed and unchecked.
	 */
	class CardTypeListAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(NearByStoreDetailActivity.this);

		public CardTypeListAdapter() {
		}

		@Override
		public int getCount() {
			return arr.length;
		}

		@Override
		public Object getItem(int position) {
			return arr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(
						R.layout.expandablelist_group_item, null);
			}
			TextView price = (TextView) view.findViewById(R.id.expand_group_item_price);
			TextView index = (TextView) view.findViewById(R.id.expand_group_item_index);
			View childView= view.findViewById(R.id.zbdj_child_view);
			ImageView image = (ImageView)view.findViewById(R.id.check_radio);
			price.setText(arr[position]);
			index.setText((position+1)+"");
			if(position==0){
				childView.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.lltg_icon_radio_on);
			}else{
				childView.setVisibility(View.GONE);
				image.setImageResource(R.drawable.radio_unchecked);
			}
			return view;
		}
	}
	int currentPosition = 0;
	/**
	 * Loads the shop details for the id passed to execute, fills the header and bottom bar, and
	 * then chains the activity-list load.
	 */
	class GetDeatilTask extends MyAsyncTask{

		public GetDeatilTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			// Progress dialog stays up until onPostExecute, which dismisses it before checking the
			// result code.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("加载店家详情...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			// Request carries uid, token and shopId; params[0] must be a Long, which shopId is.
			Map<String, Object>param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			param.put("shopId",(Long) params[0]);
			result =WebServiceManager.getInstance().doGet("shop/detail.json", param);
			return result;

		}
		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			// A non-zero code leaves the screen unchanged with no message; a parse or display
			// failure after code 0 shows a failure toast.
			if(result.getCode()==0){
				try {
					ResultSerializableFactory factory = new ResultSerializableFactory();
					// The shop field is set here and the favourite tasks and the payment dialog
					// depend on it.
					shop = (Shop) factory.getObject(result, new Shop());
					shopTitle.setText(shop.getShopName());
					shopDesc.setText(shop.getSignature());
					shopAddress.setText(shop.getShopAddress());
					title.initView(null,shop.getShopName());
					bottom = new ActivityBottom(NearByStoreDetailActivity.this,String.valueOf(shopId),shop.getShopName());
					bottom.initView();
					isFav = shop.getIsFav();
					// The server's favourite flag sets the label, which onClick later matches to
					// choose between favouriting and unfavouriting.
					if(isFav){
						setFav(R.drawable.shgw_icon_favorite_on, R.string.unfav);
					}else{
						setFav(R.drawable.shgw_icon_favorite, R.string.fav);
					}
					// Starts only after the shop is parsed, because GetActivityTask reads shop for
					// the logo URL.
					new GetActivityTask(activity).execute(shop.getShopId());
				} catch (Exception e) {
					e.printStackTrace();
					UtilString.showToast(mContext, "加载失败");
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Loads the shop's activity list and then shows the logo.
	 */
	class GetActivityTask extends MyAsyncTask{

		public GetActivityTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			Map<String, Object>param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			param.put("shopId",(Long) params[0]);
			result =WebServiceManager.getInstance().doGet("shop/activity/list.json", param);
			return result;

		}
		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			if(result.getCode()==0){
				try{
					// When the list is empty or null the list view keeps whatever adapter it
					// already had.
					List<Event>activitys = Event.deserializate(result);
					if(activitys!=null && activitys.size()>0){
						adapter = new BusinessAdapter(mContext, getString(R.string.zbdj), activitys);
						listView = (ListView) findViewById(R.id.zbdj_listview);
						listView.setAdapter(adapter);
					}
					// The logo is loaded after the list step, inside the same try block, so an
					// exception while building the list skips it.
					imageLoader.DisplayImage(shop.getLogoUrl(), inage, false);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				UtilString.showToast(mContext, "加载失败");
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Adds the shop to the user's favourites with a POST; on code 0 the label switches and the
	 * local flag is set to true.
	 */
	public class FavTask extends MyAsyncTask{

		public FavTask(Activity activity) {
			super(activity);
		}
		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			WebServiceManager webServiceManager = WebServiceManager.getInstance();
			List<BasicNameValuePair>param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext).toString());
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
			// Needs shop to be loaded, since the id comes from it.
			BasicNameValuePair b3 = new BasicNameValuePair("shopId", shop.getShopId().toString());
			param.add(b1);
			param.add(b2);
			param.add(b3);
			return webServiceManager.doPost("shop/fav.json",param);
		}
		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			super.onPostExecute(result);
			if(result.getCode()==0){
				setFav(R.drawable.shgw_icon_favorite_on, R.string.unfav);
				shop.setIsFav(true);
				UtilString.showToast(mContext, "收藏成功!");
			}else{
				UtilString.showToast(mContext, "收藏失败!");
			}
		}
	}
	/**
	 * Removes the favourite with a POST; a non-zero code leaves the label unchanged and shows no
	 * message.
	 */
	class DelFavTask extends MyAsyncTask{

		public DelFavTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			List<BasicNameValuePair>param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",GardenPreferences.getUid(mContext)+"");
			BasicNameValuePair b2 = new BasicNameValuePair("token",GardenPreferences.getToken(mContext));
			// This request identifies the shop as referId with favType "1", unlike FavTask's
			// shopId field.
			BasicNameValuePair b3 = new BasicNameValuePair("referId",shop.getShopId()+"");
			BasicNameValuePair b4 = new BasicNameValuePair("favType","1");
			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			result = WebServiceManager.getInstance().doPost("user/fav/del.json", param);
			return result;
		}
		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			if(result.getCode()==0){
				setFav(R.drawable.shgw_icon_favorite, R.string.fav);
				UtilString.showToast(mContext, "取消成功!");
				shop.setIsFav(false);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Sends the payment from the pay dialog and shows a toast matching the server's code.
	 */
	class payTask extends AsyncTask<Object, Void, com.galrezo.gardenservice.result.Result>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			// Expects three String parameters in the order amount, password hash, shop id, as
			// passed by the confirm button.
			List<BasicNameValuePair>param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",GardenPreferences.getUid(NearByStoreDetailActivity.this)+"");
			BasicNameValuePair b2 = new BasicNameValuePair("token",GardenPreferences.getToken(NearByStoreDetailActivity.this));
			BasicNameValuePair b3 = new BasicNameValuePair("amount",(String)params[0]);
			BasicNameValuePair b4 = new BasicNameValuePair("password",(String)params[1]);
			BasicNameValuePair b5 = new BasicNameValuePair("shopId",(String)params[2]);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			param.add(b5);
			result = WebServiceManager.getInstance().doPost("shop/qrcode/pay.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			// 返回状态码0:支付成功;-1022:密码错误 ;-1021：余额不足
			switch (result.getCode()) {
			case 0:
				Toast.makeText(NearByStoreDetailActivity.this, "支付成功", 1).show();
				break;
			case -1022:
				Toast.makeText(NearByStoreDetailActivity.this, "密码错误", 1).show();
				break;
			case -1021:
				Toast.makeText(NearByStoreDetailActivity.this, "余额不足", 1).show();
				break;
			// Any other code, including other failures, shows a generic payment-error toast.
			default:
				Toast.makeText(NearByStoreDetailActivity.this, "支付错误", 1).show();
				break;
			}
			super.onPostExecute(result);
		}
	}
}
