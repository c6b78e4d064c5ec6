/*
 * Parses the text with org.json, so text that is not an object fails as JSONException, then lets
 * Gson bind the re-serialized object to the class, rewrapping Gson's type errors as JSONException
 * too.
 */
package com.sd.sddemo.util.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把JSON对象文本转换成bean：键名即字段名
 */
public class MyJson {

	private String json;

	public MyJson(String json) {
		this.json = json;
	}

	/**
	 * @throws JSONException 文本不是JSON对象，或值与字段类型不符
	 */
	public <T> T fromJsonObj(Class<T> clazz) throws JSONException {
		JSONObject obj = new JSONObject(json);
		try {
			return new Gson().fromJson(obj.toString(), clazz);
		} catch (JsonSyntaxException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
