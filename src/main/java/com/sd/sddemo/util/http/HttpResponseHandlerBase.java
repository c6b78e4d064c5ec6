package com.sd.sddemo.util.http;

import java.net.HttpURLConnection;

/**
 * 传送回传信息 Interface
 *
 */
public interface HttpResponseHandlerBase {
      
    /**
     * The handler sets START and FINISH itself. Callers drive PAUSE, CONTINUE and CANCEL. Only
     * PAUSE blocks the read, and only CONTINUE releases it.
     */
    enum RequestStatusEnum {
        REQUEST_START, REQUEST_PAUSE, REQUEST_CONTINUE, REQUEST_CANCEL, REQUEST_FINISH
    }

    /**
     * 可以开始傳送回傳資訊
     * @param messageId 請求ID
     */
    void startSendMessage(int messageId);
    
    /**
     * 可以開始傳送了
     * @param urlConnection 回傳Url
     * @param request 請求分裝對象
     * @return true 成功 false 失败
     */
    boolean sendResponseMessage(HttpURLConnection urlConnection, RequestParam request);
    
    /**
     * 傳送進度
     * @param send 當前傳送进度
     * @param total 总傳送量
     * @param messageId 請求ID
     */
    void sendProgressMessage(long send, long total, int messageId);
    
    /**
     * 讀取進度
     * @param read 当前讀取进度
     * @param total 总讀取量
     * @param messageId 請求ID
     */
    void readProgressMessage(long read, long total, int messageId);
    
    /**
     * 回傳完畢
     * @param status 回傳状态
     * @param responseByteData 回传数据
     * @param messageId 請求ID
     */
    void sendFinishMessage(int status, byte[] responseByteData, int messageId);
     
    /**
     * 重新給定請求狀態
     * @param requestStatus 新的状态
     * @return true 成功 false 失败
     */
    boolean setRequestStatus(RequestStatusEnum requestStatus);
    
    /**
     * 獲取當前請求狀態
     * @return 请求状态
     */
    RequestStatusEnum getRequestStatus();
    
    /**
     * 停止回傳对象釋放
     */
    void clean();

}
