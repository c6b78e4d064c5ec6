/*
 * Holds one HTTP request's settings and body: a message id and URL from the constructor, connect
 * and read timeouts that default to 10 s and 20 s, optional headers, and raw body bytes.
 * addSendData turns a map into a UTF-8 form body and sets the matching Content-Type header,
 * creating the header map on first use. setSendByteData replaces the body without touching the
 * headers. clean resets id, URL, body and headers but keeps the timeouts.
 */
package com.sd.sddemo.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数：消息ID、URL、超时(毫秒)、自定义头和请求体
 */
public class RequestParam {
	private static final int CONNECT_TIMEOUT = 1000 * 10;
	private static final int READ_TIMEOUT = 1000 * 20;

	private int messageId;
	private String url;
	private int connectTimeOut = CONNECT_TIMEOUT;
	private int readTimeOut = READ_TIMEOUT;
	private HashMap<String, String> sendHeaderMap;
	private byte[] sendByteData;

	public RequestParam(int messageId, String url) {
		this.messageId = messageId;
		this.url = url;
	}

	/**
	 * 把数据编成表单请求体 k=v&k=v (UTF-8)，值为null的键不发送
	 */
	public void addSendData(Map<String, Object> sendData) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : sendData.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			// An empty or all-null map still gives a zero-length array, which isEmptyForData
			// reports as empty. Example: {a:"x y", b:null, c:1} gives a=x+y&c=1, with pairs in the
			// map's iteration order.
			sendByteData = body.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		if (sendHeaderMap == null) {
			sendHeaderMap = new HashMap<String, String>();
		}
		sendHeaderMap.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public boolean isEmptyForData() {
		return sendByteData == null || sendByteData.length == 0;
	}

	public void clean() {
		messageId = 0;
		url = null;
		sendByteData = null;
		if (sendHeaderMap != null) {
			sendHeaderMap.clear();
			sendHeaderMap = null;
		}
	}

	public int getMessageId() {
		return messageId;
	}

	public String getUrl() {
		return url;
	}

	public int getConnectTimeOut() {
		return connectTimeOut;
	}

	public void setConnectTimeOut(int connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public HashMap<String, String> getSendHeaderMap() {
		return sendHeaderMap;
	}

	public byte[] getSendByteData() {
		return sendByteData;
	}

	public void setSendByteData(byte[] sendByteData) {
		this.sendByteData = sendByteData;
	}
}
