package com.sd.sddemo.util.http;

import com.sd.sddemo.util.http.responseListener.DownloadListeningInterface;
import com.sd.sddemo.util.http.responseListener.ResponseListeningInterface;
import com.sd.sddemo.util.http.responseListener.UploadListeningInterface;

import java.util.Map;

/**
 * 非同步Http请求管理类
 */
public class SoleAsyncHttpClient {

    /** 物件 */
    private static volatile SoleAsyncHttpClient soleHttpClient;

    /**
     * Set to null by close; after that only doChangeRequestStatus guards against null.
     */
    private AsyncHttpClient httpClient ;

    private static final Object asyncLock = new Object();

    private SoleAsyncHttpClient() {
        httpClient = new AsyncHttpClient();
    }

    /**
     * 取得单例对象
     * @return
     */
    public static SoleAsyncHttpClient getInstance() {
        // Double-checked locking. The volatile field keeps other threads from seeing a partly
        // constructed instance.
        if (null == soleHttpClient) {
            synchronized (asyncLock) {
                if (null == soleHttpClient) {
                    soleHttpClient = new SoleAsyncHttpClient();
                }
            }
        }
        return soleHttpClient;
    }

    /**
     * Http请求
     * @param messageId 请求ID
     * @param setUrl 设置Url
     * @param sendData http body
     * @param responseHandler Http回传接口
     */
    public void sendHttpRequest(int messageId, String setUrl, Map<String, Object> sendData, ResponseListeningInterface responseHandler) {

        RequestParam request = new RequestParam(messageId, setUrl);

        // A null or empty map selects GET; any entries make the request a POST with those entries
        // as the body.
        if (null == sendData || (null != sendData && sendData.isEmpty()))
            httpClient.doGet(request, responseHandler);
        else {
            request.addSendData(sendData);
            httpClient.doPost(request, responseHandler);
        }

    }

    /**
     * 下载文件请求
     * @param messageId 请求ID
     * @param setUrl 设置Url
     * @param savePath 儲存路徑
     * @param fileName 文件名称
     * @param listening 下载数据监听接口
     */
    public void downloadFileRequset(int messageId, String setUrl, String savePath, String fileName, DownloadListeningInterface listening) {

		RequestParam request = new RequestParam(messageId, setUrl);

        httpClient.doGetDownloadFile(request, savePath, fileName, listening);
    }

    /**
     * 上传文件请求
     * @param messageId 请求ID
     * @param setUrl 设置Url
     * @param sendData http body
     * @param filePath 上传路徑
     * @param listening 上传數據监听接口
     */
    public void uploadFileRequset(int messageId, String setUrl, String sendData, String filePath, UploadListeningInterface listening) {

        RequestParam request = new RequestParam(messageId, setUrl);

        // A non-empty sendData is written ahead of the file in the body.
        if (null != sendData && !"".equals(sendData))
            request.setSendByteData(sendData.getBytes());
        httpClient.doPostUploadFile(request, filePath, listening);
    }

    /**
     * 改变请求状态
     * @param messageId 请求ID
     * @param requestStatus 状态
     */
    public void doChangeRequestStatus(int messageId, HttpResponseHandlerBase.RequestStatusEnum requestStatus) {
        if (null != httpClient)
            httpClient.doChangeRequestStatus(messageId, requestStatus);
    }

    /**
     * 釋放资源
     */
    public void close() {
        // Also clears the singleton, so the next getInstance builds a new instance with a fresh
        // AsyncHttpClient. References to this instance keep a null client.
        if (null != httpClient) {
            httpClient.shutdownNow();
            httpClient = null;
        }
        if (null != soleHttpClient) {
            soleHttpClient = null;
        }
    }

}
