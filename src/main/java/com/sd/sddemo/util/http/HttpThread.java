/*
 * Runs one HTTP request on whichever thread executes it. run tells the handler the request has
 * started, then createHttpConnect opens an HttpURLConnection configured with a proxy from system
 * properties, the method, timeouts and headers. makeRequest passes that connection to the
 * handler's sendResponseMessage, after which the connection is disconnected and the handler
 * cleaned. A setup failure is reported through the handler's sendFinishMessage with an
 * HttpException code and yields a null connection, so makeRequest returns false. setRequestStatus
 * forwards pause, continue or cancel to the handler while this object still holds it.
 */
package com.sd.sddemo.util.http;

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

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 每一個請求對象单元<br>
 */

public class HttpThread implements Runnable {
	
	/** 請求方式 */
    private HttpRequestMethod httpMethod;
    
    /** 請求分裝對象 */
    private RequestParam request;
    
    /** 分裝好的請求回傳对象 */
    private HttpResponseHandlerBase httpRequestHandler;
    
    /** HttpThread的標識ID */
    private int messageId;
    
    /** 是否持续連線 */
    private boolean isKeepAlive;
    
    /**
     * Constructors
     * @param message_id 電文ID
     * @param httpMethod 請求方式
     * @param request 分裝好的請求实体
     * @param httpRequestHandler 返回监听对象
     */
    public HttpThread(int message_id, HttpRequestMethod httpMethod, RequestParam request, HttpResponseHandlerBase httpRequestHandler) {
    	
    	// The constructor only stores values; no network work happens until run.
    	this.messageId = message_id;
    	this.httpMethod = httpMethod;
        this.request = request;
        this.httpRequestHandler = httpRequestHandler;
        
        init();
    }
    
    private void init() {
    	// Although the flag starts true, both branches in run break after a single attempt, so
    	// each instance makes one request.
    	isKeepAlive = true;
	}

	@Override
    public void run() {
    	
    	// The local copy keeps the handler usable for the closing calls even after the field is
    	// set to null here or by clean.
    	HttpResponseHandlerBase handler = httpRequestHandler;
    	if (null != handler)
    		handler.startSendMessage(messageId);
		
		// A null result means failure has already been reported through sendFinishMessage.
		HttpURLConnection urlConnection = createHttpConnect(httpMethod, request);
		
    	while (isKeepAlive) {
    		
			boolean isSuccess = makeRequest(urlConnection, request);
			
			if (isSuccess) {
				// The connection is non-null here, because makeRequest returns true only when it
				// was given a connection.
				urlConnection.disconnect();
        		handler.clean();
    			httpRequestHandler = null;
    			break;
			} else {
				if (null != urlConnection)
        			urlConnection.disconnect();
				handler.clean();
    			httpRequestHandler = null;
    			break;
			}
		}
        
    }
    
    /**
     * 發送請求
     * @param urlConnection HttpURLConnection
     * @param request 請求分裝對象
     * @return true 成功 false 失败
     */
    private boolean makeRequest(HttpURLConnection urlConnection, RequestParam request) {
    	// For a null connection the handler is not called, because createHttpConnect already
    	// reported the failure.
    	if (null != urlConnection) 
    		return httpRequestHandler.sendResponseMessage(urlConnection, request);
    	return false;
    	
    }
    
    /**
     * 取得Proxy设定
     * @return Proxy对象
     */
    private Proxy getProxy() {
        // These are the standard JVM system properties for an HTTP proxy.
        final String proxyHost = System.getProperty("http.proxyHost");
        final String proxyPort = System.getProperty("http.proxyPort");
        // Both values must be non-empty; the port is parsed by Integer.valueOf, so "8080" becomes
        // 8080 and a non-numeric port throws NumberFormatException.
        if(!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.valueOf(proxyPort)));
        }
        return null;
    }
    
    /**
     * 設置連線資訊
     * @param httpMethod 請求方式
     * @param request 請求分裝对象
     * @return HttpURLConnection
     */
    private HttpURLConnection createHttpConnect(HttpRequestMethod httpMethod, RequestParam request) {
    	
		int errorMessageState = 0;

        try {
            URL url = new URL(request.getUrl());
        	HttpURLConnection urlConnection;
            
            // setup Proxy
            final Proxy proxy = getProxy();
            // Without a proxy, openConnection uses the platform's default routing.
            if(proxy != null)
                urlConnection = (HttpURLConnection)url.openConnection(proxy);
            else
                urlConnection = (HttpURLConnection) url.openConnection();
    		
    		// setup http method
    		doHttpMethod(httpMethod, urlConnection);

            // 設置连接超时
            urlConnection.setConnectTimeout(request.getConnectTimeOut());
            // 設置读取逾时
            urlConnection.setReadTimeout(request.getReadTimeOut());
            //  設置長連接
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            // 默認形式
            urlConnection.setRequestProperty("Charset", "UTF-8");
            // The response handlers unwrap both.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            
            // setup request Header
            setConnectProperty(urlConnection, request.getSendHeaderMap());
            
            // 打開連接
            urlConnection.connect();
            
            return urlConnection;
            
        } catch (ConnectTimeoutException e) {
			// ConnectException is a SocketException, and every exception named here is an
			// IOException, so these catches must stay above their parents. A
			// SocketTimeoutException during setup is counted as CONNECT_TIME_OUT, not
			// READ_TIME_OUT.
			errorMessageState = HttpException.CONNECT_TIME_OUT;
            e.printStackTrace();
		} catch (UnknownHostException e) {
			errorMessageState = HttpException.DNS_PARSE_ERROR;
            e.printStackTrace();
		} catch (MalformedURLException e) {
			errorMessageState = HttpException.URL_ERROR;
            e.printStackTrace();
		} catch (ProtocolException e) {
			errorMessageState = HttpException.PROTOCOL_EXCEPTION;
            e.printStackTrace();
		} catch (ConnectException e) {
			errorMessageState = HttpException.CONNECT_ERROR;
            e.printStackTrace();
		} catch (SocketTimeoutException e) {
			errorMessageState = HttpException.CONNECT_TIME_OUT;
            e.printStackTrace();
        } catch (SocketException e) {
        	errorMessageState = HttpException.CONNECT_ERROR;
            e.printStackTrace();
		} catch (IOException e) {
			errorMessageState = HttpException.UNKNOW_HTTP_ERROR;
            e.printStackTrace();
		}
        
		// Uses the message id stored in this thread, so the failure report carries the id from the
		// constructor or from setMessageId.
		httpRequestHandler.sendFinishMessage(errorMessageState, null, messageId);
		
		return null;
        
    }
    
    /**
     * setup http method
     * @param httpMethod 请求方式
     * @param urlConnection HttpURLConnection
     * @throws ProtocolException
     */
    private void doHttpMethod(HttpRequestMethod httpMethod, HttpURLConnection urlConnection) throws ProtocolException {
    	// Only GET turns output off; the POST branch and the PUT/DELETE branch apply the same
    	// input, output, cache and redirect settings.
    	if (httpMethod == HttpRequestMethod.HTTP_GET) {
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);// 由於送出Get request,因此設置true
			urlConnection.setDoOutput(false);// 不输出请求体,因此false
					
		} else if(httpMethod == HttpRequestMethod.HTTP_POST) {
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
            // 允许向服务器输出内容
            urlConnection.setDoOutput(true);
            // Post 请求不能使用缓存
            urlConnection.setUseCaches(false);
            // 不自动跟随重定向
            urlConnection.setInstanceFollowRedirects(false);
		} else {
			// Reached for HTTP_PUT and HTTP_DELETE, which are sent with their own method.
			urlConnection.setRequestMethod(httpMethod == HttpRequestMethod.HTTP_PUT ? "PUT"
					: httpMethod == HttpRequestMethod.HTTP_DELETE ? "DELETE" : "POST");
			urlConnection.setDoInput(true);
            // 允许向服务器输出内容
            urlConnection.setDoOutput(true);
            // Post 请求不能使用缓存
            urlConnection.setUseCaches(false);
            // 不自动跟随重定向
            urlConnection.setInstanceFollowRedirects(false);
        }
    }
    
    /**
     * 設置頭部信息
     * @param urlConnection HttpURLConnection
     * @param sendHeaderMap 頭的數据
     */
    private void setConnectProperty(HttpURLConnection urlConnection, HashMap<String, String> sendHeaderMap) {
		
		// A null map adds nothing. Because these are set after the defaults, a map entry for
		// "Connection", "Charset" or "Accept-Encoding" replaces the default value.
		if (null != sendHeaderMap) {
            for (String key : sendHeaderMap.keySet()) {
                String value = sendHeaderMap.get(key);

                urlConnection.setRequestProperty(key, value);
            }
		}
		
    }
    
    /**
     * 改变當前請求狀態
     * @param requestStatus 状态
     * @return 成功或者失败
     */
    public boolean setRequestStatus(HttpResponseHandlerBase.RequestStatusEnum requestStatus) {
        // Returns false once run or clean has released the handler.
        if (null != httpRequestHandler)
        	return httpRequestHandler.setRequestStatus(requestStatus);
		return false;
    }

    /**
     * 物件釋放
     */
    public void clean() {
    	// Also cleans the handler; run keeps its own reference for its closing calls.
    	if (null != request) {
    		request.clean();
			request = null;
		}
    	if (null != httpRequestHandler) {
    		httpRequestHandler.clean();
    		httpRequestHandler = null;
    	}
    	if (null != httpMethod) {
    		httpMethod = null;
    	}
    }
    
    /**
     * 取得請求的Id
     * @return
     */
    public int getMessageId() {
		return messageId;
	}
    
    /**
     * 設置請求的Id
     * @param messageId
     */
	public void setMessageId(int messageId) {
		// Only startSendMessage and the setup-failure report read this field. sendResponseMessage
		// reports with the id held inside RequestParam.
		this.messageId = messageId;
	}

}
