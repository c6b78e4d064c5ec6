/*
 * Manages the user's family members in two lists: the first shows all members and lets each be
 * accepted or revoked, the second shows only accepted members and lets their wallet payment
 * permission be toggled. findView binds the views, starts GetMember, adds a header to each list
 * and wires a search button that filters by phone number. GetMember loads "money/member/list.json"
 * and rebuilds both adapters. Each adapter's row button posts a toggle and, on code 0, starts
 * GetMember again so both lists are rebuilt from the server. The activity fields members,
 * acceptmembers, searchList, the adapters and dialog are shared by these tasks and the search
 * handler.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.FamilyMember;
import com.galrezo.gardenservice.util.ImageLoader;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class FamilyMemberActivity extends BaseActivity {
	Context mContext;
	ListView list_family_member;
	ListView list_family_wallet;
	/**
	 * Subset of members whose phone number contains the search text; built only by the search
	 * button.
	 */
	List<FamilyMember> searchList;
	List<FamilyMember> members;
	/**
	 * Members whose getIsAccepted is true, rebuilt after every load and every search; it is the
	 * only data shown in the wallet list.
	 */
	List<FamilyMember> acceptmembers;
	FamilyManagerAdapter adapter;
	FamilyManagerAdapter1 adapter1;
	View listHeader;
	View listHeader1;
	Button btn_search;
	EditText edit_search;
	ProgressDialog dialog;
	TextView title_text;
	ActivityTitle title;
	com.galrezo.gardenservice.result.Result result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);
		mContext = this;
		
		findView();
	}
	
	private void findView(){	
	list_family_member = (ListView)findViewById(R.id.list_family_member);
	list_family_wallet = (ListView)findViewById(R.id.list_family_wallet);
	// Two header instances are inflated because a View can have only one parent, so each ListView
	// needs its own. title_text is looked up in listHeader1 only, so only the wallet list header
	// gets its text set.
	listHeader = LayoutInflater.from(this).inflate(R.layout.list_family_title, null);
	listHeader1 = LayoutInflater.from(this).inflate(R.layout.list_family_title, null);
	title_text = (TextView)listHeader1.findViewById(R.id.title_text);
	
	// The task starts before the headers are added, but its onPostExecute runs on the main thread
	// after findView returns, so both headers are already attached when setAdapter is called.
	new GetMember(this).execute();
	
	title = new ActivityTitle(this);
	title.initView(null, "家人管理");
	
	list_family_member.addHeaderView(listHeader);
	
	list_family_wallet.addHeaderView(listHeader1);
	
	btn_search = (Button)findViewById(R.id.btn_search);
	edit_search = (EditText)findViewById(R.id.edit_search);
	
	btn_search.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Search does nothing until the first GetMember load has assigned members.
			if(members == null){
				return;
			}
			// Substring match on the trimmed query, skipping members with a null phone. For
			// example "138" matches "13812345678". An empty query matches every member with a
			// non-null phone, since contains("") is true.
			searchList = new ArrayList<FamilyMember>();
			for(int i=0; i<members.size(); i++){
				if(members.get(i).getPhoneNumber() != null
						&& members.get(i).getPhoneNumber().contains(edit_search.getText().toString().trim())){
					searchList.add(members.get(i));
				}
			}
			
			adapter = new FamilyManagerAdapter(FamilyMemberActivity.this, searchList);
			list_family_member.setAdapter(adapter);
			
			// The wallet list is limited to accepted members among the search results, not among
			// all members.
			acceptmembers = new ArrayList<FamilyMember>(); 
			for(int i = 0; i<searchList.size(); i++){
				if(searchList.get(i).getIsAccepted()){
					acceptmembers.add(searchList.get(i));
				}
			
			}
			
			// acceptmembers was just created, so the wallet list and its header text are set on
			// every search, even when no accepted member matched and the list is empty.
			if(acceptmembers != null){
				adapter1 = new FamilyManagerAdapter1(mContext, acceptmembers);
				title_text.setText("请确定一下家人能否使用电子钱包");
				list_family_wallet.setAdapter(adapter1);
			}
		}
	});
	}
	
	/**
	 * Rows of the member list; each row's button asks the server to flip that member's accepted
	 * state.
	 */
	public class FamilyManagerAdapter extends BaseAdapter{

		LayoutInflater inflater;
		Context mContext;
		List<FamilyMember> members;
		ImageLoader imageLoader;
		Boolean isAccept;
		/**
		 * Written by FamilyTask with the last toggle response.
		 */
		com.galrezo.gardenservice.result.Result result;
		public FamilyManagerAdapter(Context mContext, List<FamilyMember> members) {
			this.mContext = mContext;
			this.members = members;
			inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(mContext);
		}
		
		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if(view == null){
				view = inflater.inflate(R.layout.item_family, null);
				holder = new ViewHolder();
				holder.photo = (ImageView)view.findViewById(R.id.member_photo);
				holder.name = (TextView)view.findViewById(R.id.member_name);
				holder.phone = (TextView)view.findViewById(R.id.member_phone);
				holder.btn_add = (Button)view.findViewById(R.id.btn_add);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			final FamilyMember member = members.get(position);
			if(member.getMemberName() != null && member.getMemberName().length() > 0){
				holder.name.setText(member.getMemberName());
			}else{
				holder.name.setText("暂无昵称");
			}

			if(member.getPhoneNumber() != null && member.getPhoneNumber().length() > 0){
				holder.phone.setText(member.getPhoneNumber());
			}else{
				holder.phone.setText("暂无手机号码");
			}
			
			
			if(member.getProfileImage() != null && member.getProfileImage().length() > 0){
				imageLoader.DisplayImage(member.getProfileImage(), holder.photo, false);
			}else{
				// Clears the drawable first so a recycled row does not keep the previous member's
				// photo, then shows the placeholder background.
				holder.photo.setImageDrawable(null);
				holder.photo.setBackgroundResource(R.drawable.img_photo);
			}
			if(member.getIsAccepted()){
				holder.btn_add.setText("取消家人资格");
				holder.btn_add.setBackgroundResource(R.drawable.button_red);
			}else{
				holder.btn_add.setText("添加家人");
				holder.btn_add.setBackgroundResource(R.drawable.button_green);
			}
			isAccept = member.getIsAccepted();
			holder.btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sends houseId, memberId and the negated accepted flag as Strings, in the
					// order FamilyTask reads them. For example, an accepted member sends "false".
					new FamilyTask().execute(member.getHouseId()+"", member.getMemberId()+"", !member.getIsAccepted()+"");
				}
			});
			// The last row gets the bottom background and all others the middle one; with 3
			// members, position 2 gets back_bottom1.
			if(position+1 == members.size()){
				view.setBackgroundResource(R.drawable.back_bottom1);
			}else{
				view.setBackgroundResource(R.drawable.back_middle1);
			}
			return view;
		}
		
		/**
		 * Posts uid, token, houseId, memberId and isAccepted as form pairs to
		 * "money/member/acc.json"; params[0..2] must come in the order the click handler passes
		 * them.
		 */
		class FamilyTask extends AsyncTask<String, Void, com.galrezo.gardenservice.result.Result>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected com.galrezo.gardenservice.result.Result doInBackground(
					String... params) {
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext)+"");
				BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
				BasicNameValuePair b3 = new BasicNameValuePair("houseId", params[0]);
				BasicNameValuePair b4 = new BasicNameValuePair("memberId", params[1]);
				BasicNameValuePair b5 = new BasicNameValuePair("isAccepted", params[2]);
				param.add(b1);
				param.add(b2);
				param.add(b3);
				param.add(b4);
				param.add(b5);
				result = WebServiceManager.getInstance().doPost("money/member/acc.json", param);
				Log.d("code", result.getCode() + "");
				// result.getResult() is dereferenced here just for logging, so a response without
				// a result body throws inside doInBackground.
				Log.d("result", result.getResult().toString() + "");
				return result;
			}
			
			@Override
			protected void onPostExecute(
					com.galrezo.gardenservice.result.Result result) {
				// On success the whole list is reloaded through GetMember, which replaces both
				// adapters with unfiltered data and so drops any active search filter.
				if(result.getCode() == 0){
					new GetMember(FamilyMemberActivity.this).execute();
				}
				super.onPostExecute(result);
			}
		}	
	
		class ViewHolder{
			ImageView photo;
			TextView name, phone;
			Button btn_add;
		}
	}
	
	
	
	/**
	 * Rows of the wallet list; each row's button asks the server to flip that member's payment
	 * permission.
	 */
	public class FamilyManagerAdapter1 extends BaseAdapter{

		LayoutInflater inflater;
		Context mContext;
		List<FamilyMember> members;
		ImageLoader imageLoader;
		com.galrezo.gardenservice.result.Result result;
		public FamilyManagerAdapter1(Context mContext, List<FamilyMember> members) {
			this.mContext = mContext;
			this.members = members;
			inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(mContext);
		}
		
		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if(view == null){
				view = inflater.inflate(R.layout.item_family, null);
				holder = new ViewHolder();
				holder.photo = (ImageView)view.findViewById(R.id.member_photo);
				holder.name = (TextView)view.findViewById(R.id.member_name);
				holder.phone = (TextView)view.findViewById(R.id.member_phone);
				holder.btn_add = (Button)view.findViewById(R.id.btn_add);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			final FamilyMember member = members.get(position);
			if(member.getMemberName() != null && member.getMemberName().length() > 0){
				holder.name.setText(member.getMemberName());
			}else{
				holder.name.setText("暂无昵称");
			}
			
			
			if(member.getPhoneNumber() != null && member.getPhoneNumber().length() > 0){
				holder.phone.setText(member.getPhoneNumber());
			}else{
				holder.phone.setText("暂无手机号码");
			}
			
			
			if(member.getProfileImage() != null && member.getProfileImage().length() > 0){
				imageLoader.DisplayImage(member.getProfileImage(), holder.photo, false);
			}else{
				holder.photo.setBackgroundResource(R.drawable.img_photo);
			}
			
			// Members already allowed get the red button that withdraws permission; the others get
			// the green one that grants it.
			if(member.getIsPaymentAllowed()){
				holder.btn_add.setText("不允许使用");
				holder.btn_add.setBackgroundResource(R.drawable.button_red);
			}else{
				holder.btn_add.setText("允许使用");
				holder.btn_add.setBackgroundResource(R.drawable.button_green);
			}
			
			holder.btn_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Sends the negated payment flag, e.g. "true" for a member not yet allowed.
					new FamilyTask().execute(member.getHouseId()+"", member.getMemberId()+"", !member.getIsPaymentAllowed()+"");
				}
			});
			if(position+1 == members.size()){
				view.setBackgroundResource(R.drawable.back_bottom1);
			}else{
				view.setBackgroundResource(R.drawable.back_middle1);
			}
			return view;
		}
		
		/**
		 * Same request shape as the member-list toggle, but posts the flag as isPaymentAllowed to
		 * "money/member/payment/change.json".
		 */
		class FamilyTask extends AsyncTask<String, Void, com.galrezo.gardenservice.result.Result>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected com.galrezo.gardenservice.result.Result doInBackground(
					String... params) {
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext)+"");
				BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
				BasicNameValuePair b3 = new BasicNameValuePair("houseId", params[0]);
				BasicNameValuePair b4 = new BasicNameValuePair("memberId", params[1]);
				BasicNameValuePair b5 = new BasicNameValuePair("isPaymentAllowed", params[2]);
				param.add(b1);
				param.add(b2);
				param.add(b3);
				param.add(b4);
				param.add(b5);
				result = WebServiceManager.getInstance().doPost("money/member/payment/change.json", param);
				Log.d("code", result.getCode() + "");
				Log.d("result", result.getResult().toString() + "");
				return result;
			}
			
			@Override
			protected void onPostExecute(
					com.galrezo.gardenservice.result.Result result) {
				// On success reloads through GetMember, which rebuilds both lists and clears any
				// search filter.
				if(result.getCode() == 0){
					new GetMember(FamilyMemberActivity.this).execute();
				}
				super.onPostExecute(result);
			}
		}	
	
		class ViewHolder{
			ImageView photo;
			TextView name, phone;
			Button btn_add;
		}
	}
	
	/**
	 * Loads all family members and rebuilds both list adapters; started once from findView and
	 * again after each successful toggle.
	 */
	class GetMember extends MyAsyncTask{

		public GetMember(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// Any earlier dialog is dismissed before being replaced, so repeated reloads after
			// toggles do not stack progress dialogs.
			if(FamilyMemberActivity.this.dialog != null){
				FamilyMemberActivity.this.dialog.dismiss();
			}
			FamilyMemberActivity.this.dialog = new ProgressDialog(FamilyMemberActivity.this.mContext);
			FamilyMemberActivity.this.dialog.setMessage("加载家庭成员列表...");
			FamilyMemberActivity.this.dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(FamilyMemberActivity.this.mContext));
			param.put("token", GardenPreferences.getToken(FamilyMemberActivity.this.mContext));
			FamilyMemberActivity.this.result = WebServiceManager.getInstance().doGet("money/member/list.json", param);
			return FamilyMemberActivity.this.result;
		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			// Dismissed before the response code is checked, so the dialog also closes when the
			// load fails.
			FamilyMemberActivity.this.dialog.dismiss();
			if(result.getCode() == 0){
				try {
					// If parsing throws, the exception is caught and printed, members keeps its
					// previous value and neither adapter is replaced.
					members = FamilyMember.deserializate(result);
					adapter = new FamilyManagerAdapter(FamilyMemberActivity.this, members);
					list_family_member.setAdapter(adapter);
					acceptmembers = new ArrayList<FamilyMember>(); 
					for(int i = 0; i<members.size(); i++){
						if(members.get(i).getIsAccepted()){
							acceptmembers.add(members.get(i));
						}
					
					}
					// acceptmembers is never null here, so the wallet adapter and header text are
					// set after every successful load, even with no accepted members.
					if(acceptmembers != null){
						adapter1 = new FamilyManagerAdapter1(FamilyMemberActivity.this.mContext, acceptmembers);
						title_text.setText("请确定一下家人能否使用电子钱包");
						list_family_wallet.setAdapter(adapter1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
}
