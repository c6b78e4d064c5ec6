package com.dallalin.microbutler.net.http;

import java.net.HttpURLConnection;

/**
 * Codes 101 to 106 are request states; codes 1 to 15 are result statuses passed to
 * responseListening. Values must stay distinct within each group because callers compare them
 * directly.
 */
public interface HttpResponseHandlerBase {

    //請求開始
    int SHOW_REQUEST = 101;
    //執行請求
    int REQUEST = 102;
    //請求完成
    int REQUEST_FINISH = 103;
    //中斷請求
    int PAUSE_REQUEST = 104;
    //請求失敗
    int REQUEST_FAILURE = 105;
    //取消
    int CANCEL_REQUEST = 106;

    //成功
    int OK = 1;
    //连接错误
    int CONNECT_ERROR = 2;
    //读取服务器响应流错误
    int READ_ERROR = 3;
    //連接超時
    int CONNECT_TIME_OUT = 4;
    //服务器响应流超时
    int READ_TIME_OUT = 5;
    //不安全的请求
    int SECURITY = 6;
    //未知錯誤
    int UNKNOW_HTTP_ERROR = 7;
    //用戶取消请求
    int USER_CANCEL = 8;

    //服务器端异常
    int SERVER_ERROR = 9;

    //無法解析伺服器ip
    int NOT_RESOLVE_SERVER = 10;

    //伺服器驗證失敗
    int SERVER_VINDICATION = 11;

    //Connection URL error
    int URL_ERROR = 12;

    //域名解析dns錯誤
    int DNS_PARSE_ERROR = 13;

    //文件没有找到
    int FILE_NOT_FOUND_EXCEPTION = 14;

    //不支持的请求方式
    int PROTOCOL_EXCEPTION = 15;

    /**
     * 网络请求开始
     */
    void startSendMessage();

    /**
     * Returns true only when the response body was read without an exception. The outcome itself
     * is delivered through responseListening.
     */
    boolean sendResponseMessage(HttpURLConnection urlConnection, Request request);

    /**
     * 发送进度
     * @param value
     * @param max
     * @param messageId
     */
    void sendProgressMessage(int value, int max, int messageId);

    /**
     * 读取进度
     * @param value
     * @param max
     * @param messageId
     */
    void readProgressMessage(int value, int max, int messageId);

    /**
     * 返回信息
     * @param responesMessstatus
     * @param responseByteData
     * @param messageId
     * @param msg
     */
    void responseListening(int responesMessstatus, byte[] responseByteData, int messageId, String msg);

    /**
     * 完成
     */
    void sendFinishMessage();

    /**
     * 设置状态
     * @param requestState
     */
    void setRequestStatus(int requestState);

    /**
     * 清除
     */
    void clean();

}
