/*
 * Sends a request with no form data through the shared SoleAsyncHttpClient and moves each callback
 * onto the context's main looper through a Handler. The body bytes are decoded before posting, so
 * the listener receives a String. toText is also used by DataQueryAdapater.
 */
package com.sd.sddemo.util.jsonHttp;

import android.content.Context;
import android.os.Handler;

import com.sd.sddemo.util.http.SoleAsyncHttpClient;
import com.sd.sddemo.util.http.responseListener.ResponseListeningInterface;

import java.io.UnsupportedEncodingException;

/**
 * 以GET请求JSON文本，结果按UTF-8转为字符串在主线程回调
 */
public class DataRequestClient {

	public void sendHttpRequest(final int requestId, String url, final ResponseListener listener, Context context) {
		final Handler handler = new Handler(context.getMainLooper());
		SoleAsyncHttpClient.getInstance().sendHttpRequest(requestId, url, null, new ResponseListeningInterface() {

			@Override
			public void sendStartMessage(final int messageId) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onStart(messageId);
					}
				});
			}

			@Override
			public void sendFinishMessage(final int code, byte[] result, int messageId, String finishMsg) {
				final String response = toText(result, finishMsg);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onFinish(requestId, code, response);
					}
				});
			}
		});
	}

	/**
	 * 有响应体时为响应体，否则为结束消息(出错说明)
	 */
	public static String toText(byte[] result, String finishMsg) {
		// A null body means there is no response, so the finish message is returned instead; if
		// that is null too, an empty string keeps the response non-null.
		if (result == null) {
			return finishMsg == null ? "" : finishMsg;
		}
		try {
			return new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
