/*
 * Sends a prepared HttpURLConnection's request body, reads the status code and response bytes, and
 * reports one outcome per request to a listener. sendResponseMessage drives the steps:
 * sendhttpRequest writes the body, getResponseCode is read, readResponseData collects the body
 * with gzip or deflate decoding, and responseListening logs the result and forwards it. Each
 * caught exception type maps to one status constant from HttpResponseHandlerBase. clean() is the
 * only writer of isCancel and the listener field after construction; it stops a running read loop
 * and stops later results from reaching the listener.
 */
package com.dallalin.microbutler.net.http;

import com.dallalin.microbutler.net.http.responseListener.ResponseListeningInterface;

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
 * desc:网络请求处理层
 */
public class HttpResponseHandler implements HttpResponseHandlerBase {

    /**
     * Receives every status reported through responseListening; set to null by clean(), after
     * which results are only logged.
     */
    private ResponseListeningInterface responseListening;
    /**
     * Volatile because clean() may run on another thread while readResponseData's loop is checking
     * this flag between bytes.
     */
    private volatile boolean isCancel;

    public HttpResponseHandler(ResponseListeningInterface responseListening) {
        this.responseListening = responseListening;
        isCancel = false;
    }

    @Override
    public void startSendMessage() {

    }

    @Override
    public boolean sendResponseMessage(HttpURLConnection urlConnection, Request request) {
        boolean isSuccess = true;

        if (urlConnection == null || request == null) {
            return false;
        }

        // Stays 0 when getResponseCode never returns, so an IOException thrown before it falls
        // through to UNKNOW_HTTP_ERROR in the last catch.
        int httpResponseCode = 0;
        try {
            //发送请求数据
            sendhttpRequest(urlConnection, request);

            // The body must already be written and closed, because getResponseCode makes the
            // connection send the request and read the status line.
            httpResponseCode = urlConnection.getResponseCode();

            //数据处理
            byte[] responseByteData = readResponseData(urlConnection);

            // readResponseData returns null when cancelled, so a cancelled read still reports OK,
            // but with null data.
            responseListening(OK, responseByteData, request.getMessageId(), "完成");

        }catch(ConnectTimeoutException connEx){
            //第一次连接超时
            connEx.printStackTrace();
            responseListening(CONNECT_TIME_OUT, null, request.getMessageId(), "连接超时");
            isSuccess = false;
        }catch (SocketTimeoutException sockEx) {
            //连接成功后，服务器不响应
            sockEx.printStackTrace();
            responseListening(READ_TIME_OUT, null, request.getMessageId(), "服务器响应超时");
            isSuccess = false;
        }catch(SecurityException securityEx) {
            //连接不安全
            securityEx.printStackTrace();
            responseListening(SECURITY, null, request.getMessageId(), "安全错误");
            isSuccess = false;
        } catch (FileNotFoundException fileNotFoundEx) {
            //404
            fileNotFoundEx.printStackTrace();
            // HttpURLConnection throws FileNotFoundException from getInputStream for a 404 status,
            // so such a response lands here and not in the status-code branch below.
            responseListening(FILE_NOT_FOUND_EXCEPTION, null, request.getMessageId(), "您访问的文件不存在");
            isSuccess = false;
        } catch (ProtocolException protocolEx) {
            protocolEx.printStackTrace();
            responseListening(PROTOCOL_EXCEPTION, null, request.getMessageId(), "不支持的请求方式");
            isSuccess = false;
        } catch (SocketException conEx) {
            //连接错误
            conEx.printStackTrace();
            responseListening(CONNECT_ERROR, null, request.getMessageId(), "连接错误");
            isSuccess = false;
        } catch (IOException ex) {
            //请求数据流错误
            ex.printStackTrace();
            // The status code is known here when reading the body failed, e.g. getInputStream
            // rejecting a 503 gives 503 >= 500 and < 600, so SERVER_ERROR.
            if(httpResponseCode >= 400 && httpResponseCode < 500) {
                responseListening(READ_ERROR, null, request.getMessageId(), "请求错误");
            }else if(httpResponseCode >= 500 && httpResponseCode < 600) {
                responseListening(SERVER_ERROR, null, request.getMessageId(), "服务器端异常");
            }else {
                responseListening(UNKNOW_HTTP_ERROR, null, request.getMessageId(), "未知错误");
            }
            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    public void sendProgressMessage(int value, int max, int messageId) {

    }

    @Override
    public void readProgressMessage(int value, int max, int messageId) {

    }

    /**
     * 请求响应监听
     *
     * @param responesMessstatus    请求状态码
     * @param responseByteData      服务器返回的响应
     * @param messageId             请求消息ID
     * @param msg                   状态描述
     */
    @Override
    public void responseListening(int responesMessstatus, byte[] responseByteData, int messageId, String msg) {
        String strDataJson = null;
        // Null or empty data leaves strDataJson null, and the log line prints "null".
        if (responseByteData != null && responseByteData.length != 0) {
            try {
                strDataJson = new String(responseByteData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if(responesMessstatus == HttpResponseHandlerBase.OK) {
            AppLogger.i("報文" + messageId + "返回数据:" + strDataJson + "返回状态" + responesMessstatus + msg);
        }else {
            AppLogger.e("報文" + messageId + "返回数据:" + strDataJson + "返回状态" + responesMessstatus + msg);
        }

        // Null after clean(), so results reported after cleanup stop here.
        if(responseListening != null) {
            responseListening.httpResponseListening(responesMessstatus, responseByteData, messageId, msg);
        }

    }

    @Override
    public void sendFinishMessage() {

    }

    @Override
    public void setRequestStatus(int requestState) {

    }

    @Override
    public void clean() {
        // Stops a body read that is in progress at its next byte.
        isCancel = true;

        //最后置为空
        if(responseListening != null) {
            responseListening = null;
        }
    }

    private void sendhttpRequest(HttpURLConnection urlConnection, Request request) throws IOException {
        DataOutputStream outStream = null;
        OutputStream out = null;
        // Only a non-empty body opens the output stream; on a GET connection, where doOutput is
        // false, opening it throws a ProtocolException, which is reported as PROTOCOL_EXCEPTION.
        if(request.getSendByteData() != null && request.getSendByteData().length != 0) {
            out = urlConnection.getOutputStream();
            outStream = new DataOutputStream(out);
            outStream.write(request.getSendByteData());
        }

        // Closing the data stream also closes the stream it wraps, which completes the body before
        // the status code is read.
        if(outStream != null) {
            outStream.flush();
            outStream.close();
        }

        if(out != null) {
            out.flush();
            out.close();
        }
    }

    //读取服务器响应数据流
    private byte[] readResponseData(HttpURLConnection urlConnection) throws IOException {
        byte [] responseByteData = null;

        // For an error status HttpURLConnection throws an IOException here, which
        // sendResponseMessage maps by status code.
        InputStream is = urlConnection.getInputStream();
        try {
            String content_encode = urlConnection.getContentEncoding();
            // Only the exact values "gzip" and "deflate" are decompressed.
            if (content_encode != null && !"".equals(content_encode) && content_encode.equals("gzip")) {
                is = new GZIPInputStream(is);//若是使用gzip压缩
            } else if ("deflate".equals(content_encode)) {
                is = new InflaterInputStream(is);
            }

            if (is != null) {
                int c;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads one byte per call; a cancel is seen only after read() returns, so a
                // blocked read is not cut short.
                while ((c = is.read()) != -1) {
                    if(isCancel) {
                        break;
                    }
                    baos.write(c);
                }

                // A cancelled read leaves responseByteData null and drops the bytes collected so
                // far.
                if(isCancel == false){
                    responseByteData = baos.toByteArray();
                }

                if(baos != null) {
                    baos.flush();
                    baos.close();
                }

                // Set to null after closing so the finally block does not close it a second time;
                // the finally still closes the stream when reading throws.
                if(is != null) {
                    is.close();
                    is = null;
                }
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return responseByteData;
    }

}
