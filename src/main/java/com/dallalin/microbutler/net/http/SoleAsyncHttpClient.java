/*
 * Keeps one shared AsyncHttpClient behind a lazily created singleton and forwards post, download,
 * upload and status-change calls to it. close() shuts that client down and clears the singleton,
 * so the next getInstance() builds a new instance.
 */
package com.dallalin.microbutler.net.http;

import com.dallalin.microbutler.net.http.responseListener.DownloadListeningInterface;
import com.dallalin.microbutler.net.http.responseListener.ResponseListeningInterface;
import com.dallalin.microbutler.net.http.responseListener.UploadListeningInterface;

public class SoleAsyncHttpClient {

    private static volatile SoleAsyncHttpClient soleHttpClient;
    private static final Object asyncLock = new Object();
    private AsyncHttpClient httpClient;

    private SoleAsyncHttpClient(){
        httpClient = new AsyncHttpClient();
    }

    //单例
    public static SoleAsyncHttpClient getInstance() {
        // Double-checked locking; the volatile field makes sure a thread sees the instance only
        // after it is fully constructed.
        if(soleHttpClient == null) {
            synchronized (asyncLock) {
                if(soleHttpClient == null) {
                    soleHttpClient = new SoleAsyncHttpClient();
                }
            }
        }
        return soleHttpClient;
    }

    public void sendHttpRequest(int messageId, String setUrl, String sendData, ResponseListeningInterface responseHandler) {
        // Both branches make the same doPost call, so null or empty data is also sent as a POST.
        if(sendData != null && !sendData.equals("")) {
            httpClient.doPost(messageId, setUrl, sendData, responseHandler);
        }else {
            httpClient.doPost(messageId, setUrl, sendData, responseHandler);
        }
    }

    public void downloadFileRequset(int messageId, String setUrl, String savePath, String fileName, DownloadListeningInterface listening) {

        httpClient.doGetDownloadFile(messageId, setUrl, savePath, fileName, listening);

    }

    public void uploadFileRequset(int messageId, String setUrl, String sendData, String filePath, UploadListeningInterface listening) {
        httpClient.doPostUploadFile(messageId, setUrl, sendData, filePath, listening);
    }

    public void doChangeRequestStatus(int messageId, int requestStatus) {
        if(httpClient != null) {
              httpClient.doChangeRequestStatus(messageId, requestStatus);
        }
    }

    //對象清理 任务完成
    public void close() {
        // Nulls the instance after shutting down its client, so getInstance() makes a fresh one,
        // while references obtained earlier keep a null httpClient.
        if(httpClient != null){
            httpClient.shutdownNow();
            httpClient = null;
        }
        if(soleHttpClient != null) {
            soleHttpClient = null;
        }
    }

}
