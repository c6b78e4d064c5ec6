package com.sd.sddemo.util.jsonHttp;

/**
 * DataRequestClient的回调，都在主线程；responseCode 为 HttpException 的代码(1 成功)
 */
public interface ResponseListener {
	void onStart(int requestId);

	void onFinish(int requestId, int responseCode, String response);
}
