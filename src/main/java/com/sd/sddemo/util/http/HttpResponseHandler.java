/*
 * Carries one HTTP exchange from the request body to the listener. sendResponseMessage writes the
 * body, reads the status code, and reads the response byte by byte, unwrapping gzip or deflate. It
 * then reports the outcome through sendFinishMessage, which decodes UTF-8, logs, and forwards to
 * the listener. The requestStatus field is shared with other threads: setRequestStatus changes it
 * under this object's monitor and notifies, while the read loop checks it after every byte and
 * waits while it is REQUEST_PAUSE. startSendMessage sets REQUEST_START before the exchange, and
 * clean drops the status and the listener afterwards.
 */
package com.sd.sddemo.util.http;

import com.sd.sddemo.util.AppLogger;
import com.sd.sddemo.util.http.responseListener.ResponseListeningInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * http回传处理类<br>
 *
 */
public class HttpResponseHandler implements HttpResponseHandlerBase {

    /** 請求狀態 */
    private RequestStatusEnum requestStatus;

    /** Http返回监听接口 */
    private ResponseListeningInterface responseListening;

    /**
     * constructors
     * @param responseListening Http请求监听对象
     */
    public HttpResponseHandler(ResponseListeningInterface responseListening) {
        // The listener may be null; every callback checks for that before using it.
        this.responseListening = responseListening;
    }

    /**
     * 開始進行回傳
     * @param messageId 電文ID
     */
    public void startSendMessage(int messageId) {
        // Starting from REQUEST_START means a later pause or cancel differs from the current
        // value, so doChangeRequestStatus accepts it.
        requestStatus = RequestStatusEnum.REQUEST_START;
        if (null != responseListening)
            responseListening.sendStartMessage(messageId);
    }

    /**
     * 發送回傳
     * @param urlConnection 回傳Url
     * @param request 回傳數據
     * @return true 成功 false 失败
     */
    public boolean sendResponseMessage(HttpURLConnection urlConnection, RequestParam request) {
        // Returns false without calling sendFinishMessage, so the listener is told nothing for
        // null input.
        if (null == urlConnection || null == request) return false;
        int state ;
        int httpState = 0;
        // Every path below ends in exactly one sendFinishMessage call: with OK and the body on
        // success, USER_CANCEL when the read was cancelled, or with a mapped state from a catch.
        try {
            // 写出请求数据
            sendhttpRequest(urlConnection, request);

            // 获取到StatusCode
            httpState = urlConnection.getResponseCode();

            // Null when the read was cancelled.
            byte[] data = readResponseData(urlConnection);

            if (null != data) {
                sendFinishMessage(HttpException.OK, data, request.getMessageId());

                return true;
            }
            // Reached only when readResponseData returned null, which happens only after its loop
            // saw REQUEST_CANCEL.
            state = HttpException.USER_CANCEL;

        } catch (ConnectTimeoutException e) {
            // These catches are tried in order, and the IOException subclasses must stay above the
            // general IOException catch, which would otherwise take them.
            state = HttpException.CONNECT_TIME_OUT;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            state = HttpException.READ_TIME_OUT;
            e.printStackTrace();
        } catch (SecurityException e) {
            state = HttpException.SECURITY_ERROR;
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            state = HttpException.FILE_NOT_FOUND_EXCEPTION;
            e.printStackTrace();
        } catch (ProtocolException e) {
            state = HttpException.PROTOCOL_EXCEPTION;
            e.printStackTrace();
        } catch (SocketException e) {
            state = HttpException.CONNECT_ERROR;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // httpState is still 0 if getResponseCode itself threw, which gives UNKNOW_HTTP_ERROR.
            // For a 503 reply, getResponseCode returns 503, getInputStream then throws
            // IOException, and this branch picks SERVER_ERROR. A 404 usually arrives as
            // FileNotFoundException and is caught above instead.
            if (httpState >= 400 && httpState < 500) {
                state = HttpException.REQUEST_ERROR;
            } else if (httpState >= 500 && httpState < 600) {
                state = HttpException.SERVER_ERROR;
            } else {
                state = HttpException.UNKNOW_HTTP_ERROR;
            }
        }
        // Failures pass null data, so the listener gets only the status, the message id and the
        // mapped message.
        sendFinishMessage(state, null, request.getMessageId());
        return false;
    }

    /**
     * 传送进度
     * @param send 当前傳輸进度
     * @param total 总傳輸量
     * @param messageId 請求ID
     */
    public void sendProgressMessage(long send, long total, int messageId) {}

    /**
     * 读取进度
     * @param read 当前读取进度
     * @param total 总读取量
     * @param messageId 請求ID
     */
    public void readProgressMessage(long read, long total, int messageId) {}

    /**
     * 传送完毕
     * @param status 状态
     * @param responseByteData 回传数据
     * @param messageId 请求ID
     */
    public void sendFinishMessage(int status, byte[] responseByteData, int messageId) {

        // Also called directly by HttpThread when opening the connection fails, so the status
        // becomes REQUEST_FINISH on that path too.
        requestStatus = RequestStatusEnum.REQUEST_FINISH;
        String responseData = null;
        // A null or zero-length body leaves responseData null, so the log shows "null". The
        // listener still receives the raw array unchanged.
        if (null != responseByteData && 0 != responseByteData.length) {
            try {
                responseData = new String(responseByteData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // OK is logged at info level and every other status at error level. Both log lines include
        // the HttpException message, which is null for unknown codes.
        if (HttpException.OK == status) {
        	AppLogger.i("報文" + messageId + "返回数据:" + responseData + "返回状态" + status
                    + "返回信息" + HttpException.getErrorMessage(status));
        } else {
        	AppLogger.e("報文" + messageId + "返回数据:" + responseData + "返回状态" + status
                    + "返回信息" + HttpException.getErrorMessage(status));
        }
        // The listener gets the raw bytes rather than the decoded string, together with the mapped
        // message.
        if (null != responseListening) responseListening.sendFinishMessage(status, responseByteData, messageId, HttpException.getErrorMessage(status));
    }

    /**
     * 改变請求状态
     * @param requestStatus 状态
     * @return true 成功 false 失败
     */
    public boolean setRequestStatus(RequestStatusEnum requestStatus) {
        // Delegates to the synchronized method so that the status change and any notify happen
        // under the same monitor the read loop waits on.
        return doChangeRequestStatus(requestStatus);
    }
    
    public RequestStatusEnum getRequestStatus() {
    	return requestStatus;
    }

    /**
     * Http回传停止,释放资源
     */
    public void clean() {
        // After clean the status is null, so any later non-null setRequestStatus value differs
        // from it and is accepted.
        if (null != requestStatus) requestStatus = null;
        if (null != responseListening) responseListening = null;
    }

    /**
     * 發送回傳請求
     * @param urlConnection HttpURLConnection
     * @param request 請求信息
     * @throws IOException
     */
    protected void sendhttpRequest(HttpURLConnection urlConnection, RequestParam request) throws IOException {

    	DataOutputStream out = null;
    	OutputStream outputStream = null;
    	
        // With no data, no output stream is opened at all; HttpThread's GET setup turns output
        // off, and that setting matters only once a stream is requested.
        if (!request.isEmptyForData()) {

            //獲取輸出流
        	outputStream = urlConnection.getOutputStream();
            out = new DataOutputStream(outputStream);
            out.write(request.getSendByteData());
        }
        
        // 写完后flush并关闭输出流
        if (null != out) {
            out.flush();
        	out.close();
        }
        
        if (null != outputStream) {
            outputStream.flush();
        	outputStream.close();
        }

    }

    /**
     * 读取回傳数据
     * @param urlConnection HttpURLConnection
     * @return 读取到的数据 byte[]
     * @throws IOException
     */
    protected byte[] readResponseData(HttpURLConnection urlConnection) throws IOException {

        byte[] bt = null;

        // Opened before the try because getInputStream itself throws for error statuses. That
        // exception goes to sendResponseMessage's catches without reaching the finally.
        InputStream inputStream = urlConnection.getInputStream();
        try {
        // getContentEncoding returns null when the response has no Content-Encoding header, and
        // then neither wrapper is applied.
        String content_encode = urlConnection.getContentEncoding();

        // Only an exact "gzip" or "deflate" encoding is unwrapped. Any other encoding is returned
        // as received.
        if (null != content_encode && !"".equals(content_encode) && content_encode.equals("gzip")) {
            inputStream = new GZIPInputStream(inputStream);
        } else if ("deflate".equals(content_encode)) {
            inputStream = new InflaterInputStream(inputStream);
        }

        if (null != inputStream) {

            // 逐字节读取全部数据后再处理
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int given;

            // Reading one byte per call lets pause and cancel take effect between bytes; a
            // 10240-byte body passes through syncRequestStatus 10240 times.
            while ((given = inputStream.read()) != -1) {

                // Blocks here while paused until doChangeRequestStatus sets CONTINUE or CANCEL and
                // notifies.
                syncRequestStatus();

                // 當用戶取消時就不將讀取到數據傳送
                if (requestStatus == RequestStatusEnum.REQUEST_CANCEL)
                    break;

                baos.write(given);

            }

            // 將baos轉換成array[]
            if (requestStatus != RequestStatusEnum.REQUEST_CANCEL)
                bt = baos.toByteArray();

            // 关闭流
            if (null != baos) {
                baos.flush();
                baos.close();
            }

            if (null != inputStream)
                inputStream.close();

        }
        } finally {
            inputStream.close();
        }

        // Null only on cancel. An empty body yields a zero-length array, which sendResponseMessage
        // still reports as OK.
        return bt;
    }

    /**
     * 同步处理状态
     */
    private synchronized void syncRequestStatus() {
        // wait releases the monitor so doChangeRequestStatus can enter and notify. Because this is
        // an if rather than a loop, any wake-up, including an interrupt, resumes reading.
        if (requestStatus == RequestStatusEnum.REQUEST_PAUSE) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 改变請求状态
     * @param requestStatus 请求状态
     * @return true 成功 false 失败
     */
    private synchronized boolean doChangeRequestStatus(RequestStatusEnum requestStatus) {

        boolean result;

        // An unchanged status returns false and sends no notify, so a paused reader stays paused.
        if (requestStatus == this.requestStatus) {// 如果相同也不需要发动notify
        	AppLogger.e("改变当前请求状态失败,传入的状态与当前请求状态相同.");
            result = false;
        } else {
            // 改变
            this.requestStatus = requestStatus;
            // CONTINUE and CANCEL wake a thread paused in syncRequestStatus.
            if (this.requestStatus == RequestStatusEnum.REQUEST_CONTINUE
                    || this.requestStatus == RequestStatusEnum.REQUEST_CANCEL)
                notify();
            // START, PAUSE and FINISH also return true here but wake no waiting thread.
            result = true;
        }

        return result;

    }

}
