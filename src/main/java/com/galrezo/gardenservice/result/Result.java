package com.galrezo.gardenservice.result;

import java.util.Collection;

/**
 * 服务器返回结果: the envelope {code, result, errorMsg} of every answer, parsed with Gson, so result
 * is a Map, a List, a Double, a Boolean or a String.
 */
public class Result {
	private int code;
	private Object result;
	private String errorMsg;

	public Result() {
	}

	public Result(int code, String errorMsg) {
		this.code = code;
		this.errorMsg = errorMsg;
	}

	public int getCode() {
		return code;
	}

	public Object getResult() {
		return result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * True when the result holds data (callers parse it only then): not null, not an empty list or
	 * text.
	 */
	public boolean isReslutEmpty() {
		if (result instanceof Collection) {
			return !((Collection<?>) result).isEmpty();
		}
		return result != null && !"".equals(result);
	}
}
