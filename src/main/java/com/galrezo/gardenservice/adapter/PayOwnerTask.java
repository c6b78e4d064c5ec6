/*
 * Background task that asks the server four account questions and stores the yes/no answers in
 * GardenPreferences. It makes two GETs with uid and token, then adds houseId to the same map for
 * two more. The results are wrapped in a Hold in a fixed order. onPostExecute maps each list index
 * to one preference setter.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.Hold;
import com.galrezo.gardenservice.result.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOwnerTask extends AsyncTask<Void, Void, Hold>{

	private Context context;
	
	
	public PayOwnerTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Hold doInBackground(Void... params) {
		WebServiceManager web=WebServiceManager.getInstance();
		
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("uid", GardenPreferences.getUid(context));
		param.put("token", GardenPreferences.getToken(context));
		Result pwResult=web.doGet("user/account/password/status.json", param);
		Result existResult=web.doGet("money/house/owner/exist.json", param);
		
		// houseId is added only after the first two calls, so only the owner and allowed checks
		// receive it; the put must stay after those calls.
		param.put("houseId", GardenPreferences.getHouseID(context));
		Result ownResult=WebServiceManager.getInstance().doGet("user/account/isowner.json", param);
		Result alloweResult=WebServiceManager.getInstance().doGet("user/account/isallowed.json", param);
		// List order is significant: index 0 password status, 1 owner-money existence, 2 owner
		// check, 3 allowed check, matching the setters below.
		List<Result> list=new ArrayList<Result>();
		list.add(pwResult);
		list.add(existResult);
		list.add(ownResult);
		list.add(alloweResult);
		return new Hold(list);
	}
	
	@Override
	protected void onPostExecute(Hold result) {
		for(int i=0;i<result.getAllResults().size();i++){
			// Only responses with code 0 are stored, each result value cast to Boolean; a failed
			// call leaves the previously saved preference unchanged.
			if(result.getAllResults().get(i).getCode()==0){
				Boolean flag=(Boolean)result.getAllResults().get(i).getResult();
				if(i==0) GardenPreferences.setIsSetPass(context, flag);
				if(i==1) GardenPreferences.setMoneyExist(context, flag);
				if(i==2) GardenPreferences.setIsowner(context, flag);
				if(i==3) GardenPreferences.setIsAcce(context, flag);
			}
		}
		super.onPostExecute(result);
	}
}
