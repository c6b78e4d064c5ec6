/*
 * Collects form fields in insertion order, then hands them with the URL to the shared
 * SoleAsyncHttpClient. The finish callback turns the body or finish message into text through
 * DataRequestClient.toText and posts it to the listener on the context's main looper; the start
 * callback does nothing. The field map belongs to the instance, so fields added before one request
 * remain for the next.
 */
package com.unionpay.uppayplugin.json;

import android.content.Context;
import android.os.Handler;

import com.sd.sddemo.util.http.SoleAsyncHttpClient;
import com.sd.sddemo.util.http.responseListener.ResponseListeningInterface;
import com.sd.sddemo.util.jsonHttp.DataRequestClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 向商户订单服务器提交表单(POST，值为null的键不发送)，响应文本在主线程交给ResponseListener
 */
public class DataQueryAdapater {

	private final Map<String, Object> sendData = new LinkedHashMap<String, Object>();

	public void addSendData(String key, Object value) {
		sendData.put(key, value);
	}

	public void sendHttpRequest(final int reqId, String url, final ResponseListener listener, Context context) {
		final Handler handler = new Handler(context.getMainLooper());
		SoleAsyncHttpClient.getInstance().sendHttpRequest(reqId, url, sendData, new ResponseListeningInterface() {

			@Override
			public void sendStartMessage(int messageId) {
			}

			@Override
			public void sendFinishMessage(final int code, byte[] result, int messageId, String finishMsg) {
				final String data = DataRequestClient.toText(result, finishMsg);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.response(reqId, code, data);
					}
				});
			}
		});
	}
}
