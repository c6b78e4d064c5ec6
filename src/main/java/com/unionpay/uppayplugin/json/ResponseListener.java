package com.unionpay.uppayplugin.json;

/**
 * DataQueryAdapater的回调，在主线程；status 为 HttpException 的代码(1 成功)
 */
public interface ResponseListener {
	void response(int reqid, int status, String data);
}
