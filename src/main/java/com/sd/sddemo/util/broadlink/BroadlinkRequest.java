/*
 * Holds one command as a Gson JSON object, plus a message id kept outside the JSON. Callers add
 * properties, then makeRequest sends the JSON text through BLNetwork.requestDispatch and parses
 * the reply into a JSON object.
 */
package com.sd.sddemo.util.broadlink;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BroadlinkRequest {

	private JsonObject jsonObjectIn;
	/**
	 * Identifies the request to the listener callbacks; it is not written into the JSON.
	 */
	private int messageId;
	
	public BroadlinkRequest() {
		jsonObjectIn = new JsonObject();
	}
	
	/**
	 * add property into json
	 * @param key
	 * @param values
	 * @return
	 */
	public boolean addProperty(String key, Object values) {
		// Returns true only for Boolean, String, Number or Character values; null and any other
		// type add nothing and return false.
		boolean result = false;
		if(jsonObjectIn != null) {
			if(values instanceof Boolean) {
				jsonObjectIn.addProperty(key, (Boolean) values);
				result = true;
			} else if(values instanceof String) {
				jsonObjectIn.addProperty(key, (String) values);
				result = true;
			} else if(values instanceof Number) {
				jsonObjectIn.addProperty(key, (Number) values);
				result = true;
			} else if(values instanceof Character) {
				jsonObjectIn.addProperty(key, (Character) values);
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		return jsonObjectIn == null ? null : jsonObjectIn.toString();
	}
	
	/**
	 * request
	 * @param mBlNetwork
	 * @return
	 */
	public JsonObject makeRequest(BLNetwork mBlNetwork) {
		JsonObject mJsonObject = null;
		if(jsonObjectIn == null) {
			return null;
		} else {
			// The request goes out as the JSON text from toString; a reply that is not a JSON
			// object makes Gson throw rather than return null.
			String probeOut = mBlNetwork.requestDispatch(toString());
			mJsonObject = new JsonParser().parse(probeOut).getAsJsonObject();
		}
		return mJsonObject;
	}

	public JsonObject getJsonObjectIn() {
		return jsonObjectIn;
	}

	public void setJsonObjectIn(JsonObject jsonObjectIn) {
		this.jsonObjectIn = jsonObjectIn;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
}
