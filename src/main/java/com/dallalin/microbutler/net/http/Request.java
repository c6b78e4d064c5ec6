/*
 * Holds one request's id, URL, body bytes, optional custom headers and both timeouts for
 * HttpThread to apply to its connection. Timeouts default to 10 and 20 seconds in milliseconds;
 * clean() drops every reference once the request is done.
 */
package com.dallalin.microbutler.net.http;

import java.util.HashMap;

/**
 * desc:服务器请求参数 接收请求数据
 */
public class Request {
    //连接超时
    private static final int CONNECT_TIMEOUT = 1000 * 10;
    /**
     * 20 000 ms read timeout; the 10 000 ms connect timeout above is also in milliseconds.
     */
    private static final  int READ_TIMEOUT = 1000 * 20;

    private int messageId;
    private String setUrl;
    //连接超时
    private int connectTimeOut = CONNECT_TIMEOUT;
    //读响应超时
    private int readTimeOut = READ_TIMEOUT;
    //用户自定义头
    private HashMap<String, String> sendHeaderMap;
    //发送数据流
    private byte[] sendByteData;

    public Request(int messageId, String setUrl, byte[] sendByteData) {
        this.messageId = messageId;
        this.setUrl = setUrl;
        this.sendByteData = sendByteData;
    }

    //清除对象引用
    public void clean() {
        messageId = 0;

        //清除字符串引用
        setUrl = null;
        //清除byte引用
        sendByteData = null;
        if (sendHeaderMap != null) {
            sendHeaderMap.clear();
            sendHeaderMap = null;
        }
    }

    /**
     * 设置连接超时
     * @param connectTimeOut
     */
    public void setConnectTimeOut(int connectTimeOut) {
        // Applied with setConnectTimeout, where 0 means no timeout and a negative value makes
        // HttpURLConnection throw IllegalArgumentException.
        this.connectTimeOut = connectTimeOut;
    }

    /**
     * 设置读取超時
     * @param readTimeOut
     */
    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    /**
     * 添加用户自定属性
     * @param field
     * @param value
     */
    public void addConnectProperty(String field, String value) {
        // The map is created on first use; a repeated field name replaces the earlier value.
        if (sendHeaderMap == null) {
            sendHeaderMap = new HashMap<String, String>();
        }

        sendHeaderMap.put(field, value);
    }

    public void addAllConnectProperty(HashMap<String, String> connectPropertyMap) {
        // A null or empty argument is ignored and does not create the map; otherwise entries are
        // copied, so later changes to the argument are not seen.
        if (connectPropertyMap == null || connectPropertyMap.isEmpty()) {
            return;
        }
        if (sendHeaderMap == null) {
            sendHeaderMap = new HashMap<>();
        }

        sendHeaderMap.putAll(connectPropertyMap);
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getSetUrl() {
        return setUrl;
    }

    public void setSetUrl(String setUrl) {
        this.setUrl = setUrl;
    }

    /**
     * Returns the stored map itself, or null when no header was added.
     */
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
