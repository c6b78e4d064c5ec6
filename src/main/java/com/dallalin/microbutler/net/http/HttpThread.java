/*
 * Runs one HTTP request on the thread that executes it. run() tells the handler the request has
 * started, builds and connects an HttpURLConnection from the Request (method, timeouts, default
 * and caller headers, optional system proxy), then passes it to the handler's sendResponseMessage.
 * Connection failures are reported through the same handler's responseListening with a status
 * constant, and the null connection that results skips the send step. Whatever the result, run()
 * disconnects, calls sendFinishMessage and clean on the handler, and drops the handler reference.
 * clean() may be called separately to release the request and handler.
 */
package com.dallalin.microbutler.net.http;

import android.text.TextUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpThread implements Runnable {

    //请求ID
    private int messageId;
    //请求方式
    private HttpRequestMethod httpMethod;
    //请求参数客户端
    private Request request;

    //请求接口处理
    private HttpResponseHandlerBase httpRequestHandler;

    /**
     * Set true in init() and not changed anywhere in this class, so run() always goes on to
     * makeRequest.
     */
    private boolean isKeepAlive;

    public HttpThread(int messageId, HttpRequestMethod method, Request request
            , HttpResponseHandlerBase httpRequestHandler) {
        this.messageId = messageId;
        this.httpMethod = method;
        this.request = request;
        this.httpRequestHandler = httpRequestHandler;
        init();
    }

    private void init() {
        //允许发送请求
        isKeepAlive = true;
    }

    @Override
    public void run() {
        // Copied into a local at the start; the later finish and clean calls go through this copy,
        // while makeRequest reads the field.
        HttpResponseHandlerBase handler = httpRequestHandler;
        if (handler != null) {
            //请求开始
            handler.startSendMessage();
        }

        //初始化httpUrlConnection
        HttpURLConnection urlConnection = createHttpConnect(httpMethod, request);

        //只有 isKeepAlive 为true时才可以发请求和接着接受服务器响应
        if (isKeepAlive) {
            //发送请求和接着接受服务器响应,成功后将处理转发到HttpResponseHandler层
            boolean isSuccess = makeRequest(urlConnection, request);
            // isSuccess is true only when makeRequest had a non-null connection, so urlConnection
            // needs no null check in this branch.
            if (isSuccess) {
                urlConnection.disconnect();
                //http请求完成
                handler.sendFinishMessage();
                //清除http请求链接资源和对象引用
                handler.clean();
                //清空
                httpRequestHandler = null;
            } else {
                // Null here when createHttpConnect failed; that failure was already reported
                // there.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                //手动设置,http请求完成
                handler.sendFinishMessage();
                //清除http请求链接资源和对象引用
                handler.clean();
                //清空
                httpRequestHandler = null;
            }
        }
    }

    /**
     * A null connection means the failure was already reported, so no send is attempted and the
     * result counts as a failure.
     */
    private boolean makeRequest(HttpURLConnection urlConnection, Request reques) {
        boolean isSuccess = false;
        if (urlConnection != null) {
            isSuccess = httpRequestHandler.sendResponseMessage(urlConnection, reques);
        }
        return isSuccess;
    }

    /**
     * Uses an HTTP proxy only when both the http.proxyHost and http.proxyPort system properties
     * are non-empty; the port must parse as a decimal integer, e.g. "8080" gives port 8080.
     */
    private Proxy getProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyStringPort = System.getProperty("http.proxyPort");

        if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyStringPort)) {
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.valueOf(proxyStringPort).intValue()));
        }

        return null;
    }


    /**
     * Returns a connected HttpURLConnection, or null after reporting the matching status to the
     * handler; every setting below must come before connect(), since request properties cannot be
     * changed once connected.
     */
    private HttpURLConnection createHttpConnect(HttpRequestMethod method, Request request) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(request.getSetUrl());
            Proxy proxy = getProxy();
            if (proxy != null) {
                urlConnection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            //设置请求方式
            doHttpMethod(method, urlConnection);
            //设置连接超时
            urlConnection.setConnectTimeout(request.getConnectTimeOut());
            //设置读取数据流超时
            urlConnection.setReadTimeout(request.getReadTimeOut());

            //持久连接设置
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            // 设置传送数据的编码格式，以便后台的接受到正确的数据
            urlConnection.setRequestProperty("Charset", "UTF-8");
            //设置可以接受服务器响应的编码格式
            urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            //用户定义的请求头参数
            setConnectProperty(urlConnection, request.getSendHeaderMap());

            // Custom headers are applied after the defaults above, and setRequestProperty replaces
            // an existing value, so a caller's "Connection" or "Accept-Encoding" header wins.
            urlConnection.connect();
        } catch (ConnectTimeoutException connTimeEx) {
            httpRequestHandler.responseListening(HttpResponseHandlerBase.CONNECT_TIME_OUT, null, request.getMessageId(), "连接超时");
            connTimeEx.printStackTrace();
            urlConnection = null;
        }catch (UnknownHostException unknownHostEx) {
            httpRequestHandler.responseListening(HttpResponseHandlerBase.DNS_PARSE_ERROR, null, request.getMessageId(), "DNS解析出错");
            unknownHostEx.printStackTrace();
            urlConnection = null;
        } catch (MalformedURLException malformEx) {
            httpRequestHandler.responseListening(HttpResponseHandlerBase.URL_ERROR, null, request.getMessageId(), "连接地址有误");
            malformEx.printStackTrace();
            urlConnection = null;
        } catch (ProtocolException protocolEx) {
            // setRequestMethod throws ProtocolException for a method string it does not accept;
            // this is reported as READ_ERROR, not PROTOCOL_EXCEPTION.
            httpRequestHandler.responseListening(HttpResponseHandlerBase.READ_ERROR, null, request.getMessageId(), "请求格式错误");
            protocolEx.printStackTrace();
            urlConnection = null;
        } catch (ConnectException conEx) {
            // ConnectException is a subclass of SocketException, so it must be caught first to
            // keep its own message.
            httpRequestHandler.responseListening(HttpResponseHandlerBase.CONNECT_ERROR, null, request.getMessageId(), "网络连接错误");
            conEx.printStackTrace();
            urlConnection = null;
        } catch (SocketTimeoutException socktWriteEx) {
            httpRequestHandler.responseListening(HttpResponseHandlerBase.CONNECT_TIME_OUT, null, request.getMessageId(), "连接服务器超时");
            socktWriteEx.printStackTrace();
            urlConnection = null;
        } catch (SocketException connEx) {
            httpRequestHandler.responseListening(HttpResponseHandlerBase.CONNECT_ERROR, null, request.getMessageId(), "服务器不存在,或者当前没有网络");
            connEx.printStackTrace();
            urlConnection = null;
        } catch (IOException ioEx) {
            httpRequestHandler.responseListening(HttpResponseHandlerBase.CONNECT_ERROR, null, request.getMessageId(), "连接错误");
            ioEx.printStackTrace();
            urlConnection = null;
        }
        // Null on any caught IOException; run() and makeRequest rely on this to skip sending.
        return urlConnection;
    }

    /**
     * HTTP_PUT and HTTP_DELETE are configured like POST but keep their own method. These bypass
     * caches and do not follow redirects.
     */
    private void doHttpMethod(HttpRequestMethod method, HttpURLConnection urlConnection) throws ProtocolException {
        if (method == HttpRequestMethod.HTTP_GET) {
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
        } else if (method == HttpRequestMethod.HTTP_POST) {
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(false);
        } else {
            // Any method other than GET, POST, PUT or DELETE is sent as POST.
            urlConnection.setRequestMethod(method == HttpRequestMethod.HTTP_PUT ? "PUT"
                    : method == HttpRequestMethod.HTTP_DELETE ? "DELETE" : "POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(false);
        }
    }

    //添加用户定义的头参数
    private void setConnectProperty(HttpURLConnection urlConnection, HashMap<String, String> sendHeaderMap) {
        // A null map adds nothing, and each entry replaces any header already set under the same
        // name.
        if (sendHeaderMap != null) {
            Set<String> keys = sendHeaderMap.keySet();
            for (String field : keys) {
                String value = sendHeaderMap.get(field);
                urlConnection.setRequestProperty(field, value);
            }
        }
    }

    /**
     * 设置请求状态
     */
    public void setRequestStatus(int requestStatus) {
        // Only forwards the status; HttpResponseHandler's own setRequestStatus does nothing with
        // it.
        if (httpRequestHandler != null) {
            httpRequestHandler.setRequestStatus(requestStatus);
        }
    }

    //对象回收清理
    public void clean() {
        //最后把对象置为空
        if (request != null) {
            // Clears the Request's header map as well; maps given through addAllConnectProperty
            // were copied into it, so the caller's map is not cleared.
            request.clean();
            request = null;
        }

        if (httpRequestHandler != null) {
            // For an HttpResponseHandler this also stops a response body that is still being read.
            httpRequestHandler.clean();
            httpRequestHandler = null;
        }

        if (httpMethod != null) {
            httpMethod = null;
        }
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
