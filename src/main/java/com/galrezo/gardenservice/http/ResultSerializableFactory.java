/*
 * Copies a Result's payload into a new instance of the sample argument's runtime class by a Gson
 * round trip; the sample's own contents are ignored, and a nonzero code returns null.
 */
package com.galrezo.gardenservice.http;

import android.util.Log;

import com.google.gson.Gson;
import com.galrezo.gardenservice.result.Result;

public class ResultSerializableFactory implements ResultSerializable {

	@Override
	public Object getObject(Result result, Object object) {		
		
		Object object2 = null;
		
		if (result.getCode() ==0) {
			Gson gson = new Gson();
			Class<?> type = object.getClass();
			object2 = gson.fromJson(gson.toJson(result.getResult()), type);
			Log.i("type", "object");
		}
	
		return object2;
	}

}
