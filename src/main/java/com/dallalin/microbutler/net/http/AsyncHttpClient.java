/*
 * Runs HTTP requests on a bounded thread pool and keeps a handle for each request, so callers can
 * poll, pause or cancel it by message id. Each do* method wraps its arguments in a Request and a
 * response handler. startSendRequest then submits an HttpThread and records its Future in
 * requestMap under the id's decimal string. A monitor thread started in the constructor waits on
 * this object's monitor while the map is empty, is woken by notifyQueue, and every two seconds
 * drops entries whose Future is done. shutdown or shutdownNow nulls the pool and the map, after
 * which startSendRequest returns false and lookups find nothing.
 */
package com.dallalin.microbutler.net.http;

import com.dallalin.microbutler.net.http.responseListener.DownloadListeningInterface;
import com.dallalin.microbutler.net.http.responseListener.ResponseListeningInterface;
import com.dallalin.microbutler.net.http.responseListener.UploadListeningInterface;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Http连接线程池。
 */
public class AsyncHttpClient implements Runnable {
	private static final int CORE_POOL_SIZE 	= 2;	// 线程池核心线程数
	private static final int MAXIMUM_POOL_SIZE 	= 4;	// 线程池最大线程数
	private static final int KEEP_ALIVE_TIME 	= 2;	// 超出核心线程数的空闲线程存活时间（秒）
	/**
	 * With 2 core threads, 4 maximum and a queue of 3, up to 7 requests can be running or waiting.
	 * CallerRunsPolicy runs the 8th on the submitting thread, so a do* call can then block until
	 * that request finishes.
	 */
	private static final int DEQUE_SIZE 		= 3;  	// 等待执行的任务队列容量
	private ThreadPoolExecutor threadPool;				// 对应的线程队列
	private Thread thread;								// http线程管理监听
	private Map<String, TaskQueue> requestMap;	// 线程队列
	
	public AsyncHttpClient() {
		if (threadPool == null) {
			// 初始化Http请求缓存线程池
			threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 
					KEEP_ALIVE_TIME, TimeUnit.SECONDS, 
					new ArrayBlockingQueue<Runnable>(DEQUE_SIZE),  // 采用循环队列来存线程任务
					new ThreadPoolExecutor.CallerRunsPolicy());   //  当线程池中没有任何空闲的线程并且不能继续扩充的时候，拒绝策略
		}
		if (requestMap == null) {
			// Held strongly until removeDone finds the task done, so pause and cancel reach it.
			requestMap = new ConcurrentHashMap<String, TaskQueue>();
		}
		// 启动http线程监听
		thread = new Thread(this);
		thread.start();
	}
	
	public void doGet(int messageId, String setUrl, String sendData, ResponseListeningInterface responseHandler) {
		String send_url;
		if(sendData != null && !sendData.equals("")) {
			send_url = setUrl+sendData;
		}else {
			send_url = setUrl;
		}
		Request request = new Request(messageId, send_url, null);  
		startSendRequest(request.getMessageId(), HttpRequestMethod.HTTP_GET, request, new HttpResponseHandler(responseHandler));	
	}

	public void doPost(int messageId, String setUrl, String sendData, ResponseListeningInterface responseHandler) {
		byte[] data = null;
		if(sendData != null && !sendData.equals("")) {
			// getBytes() encodes with the platform default charset; null or empty sendData leaves
			// the body null.
			data = sendData.getBytes();
		}
		Request request = new Request(messageId, setUrl, data);
		startSendRequest(request.getMessageId(), HttpRequestMethod.HTTP_POST, request, new HttpResponseHandler(responseHandler));
	}
	
	public void doGetDownloadFile(int messageId, String setUrl, String savePath, String fileName, DownloadListeningInterface  listening) {
		Request request = new Request(messageId, setUrl, null);
		request.setConnectTimeOut(0);
		request.setReadTimeOut(0);
		startSendRequest(request.getMessageId(), HttpRequestMethod.HTTP_GET, request, new DownloadHttpResponseHandler(savePath, fileName, listening));
	}
	
	public void doPostUploadFile(int messageId, String setUrl, String sendData, String filePath, UploadListeningInterface listening) {
		byte[] data = null;
		if(sendData != null && !sendData.equals("")) {
			data = sendData.getBytes();
		}
		Request request = new Request(messageId, setUrl, data);
		request.setConnectTimeOut(0);
		request.setReadTimeOut(0);
		startSendRequest(messageId, HttpRequestMethod.HTTP_POST, request, new UploadHttpResponseHandler(filePath, listening)); 	
	}
	
	private boolean startSendRequest(int messgaeId, HttpRequestMethod  httpMethod, Request request, HttpResponseHandlerBase httpRequestHandler) {
		String taskKey = String.valueOf(messgaeId);
		boolean start_send = false; 
		if(threadPool != null && requestMap != null) {
			HttpThread httpThread = createHttpThread(messgaeId, httpMethod, request, httpRequestHandler);
			Future<?> future = threadPool.submit(httpThread);
			// A later request with the same id replaces this entry, so pause and cancel then reach
			// only the newer task.
			requestMap.put(taskKey, new TaskQueue(future, httpThread));
			start_send = true;
			notifyQueue();
		}
		return start_send;
	}
	
	/**
	 * 创建执行连接线程。
	 * @param messageId
	 * @param httpMethod
	 * @param request
	 * @param httpRequestHandler
	 * @return
	 */
	private HttpThread createHttpThread(int messageId, HttpRequestMethod httpMethod, 	Request request, 
			HttpResponseHandlerBase httpRequestHandler) {
		return new HttpThread(messageId, httpMethod, request, httpRequestHandler);
	}
	
	private void removeDone() {
		Iterator<Map.Entry<String, TaskQueue>> it = requestMap.entrySet().iterator();
		while(it.hasNext()) {
			TaskQueue rq = it.next().getValue();
			
			// Done covers normal completion, an exception and cancellation alike.
			if (rq != null && rq.getFuture().isDone()) {
				rq.clean();
				it.remove();
			}
		}
	}

	public boolean isDone(int messageId) {
		boolean is_done = false;
		String taskKey = String.valueOf(messageId);
		if(requestMap != null) {
			TaskQueue request = requestMap.get(taskKey);
			if(request != null) {
				// Returns false for an unknown id, and also for a finished task once removeDone
				// has dropped its entry, which happens within about two seconds of completion.
				is_done = request.getFuture().isDone();
			}
		}
		return is_done;
	}
	
	public void cancelRequests(int messageId, boolean mayInterruptIfRunning) {
		notifyQueue();
		String taskKey = String.valueOf(messageId);
		if(requestMap != null) {
			TaskQueue request = requestMap.get(taskKey);
			if(request != null) {
				// With mayInterruptIfRunning true the worker thread is interrupted. Either way the
				// handler is cleaned, which cancels an unfinished transfer, and the entry is removed.
				request.getFuture().cancel(mayInterruptIfRunning);
				request.clean();
			}
			requestMap.remove(taskKey);
		}
	}

	public void doChangeRequestStatus(int messageId, int requestStatus) {
		String taskKey = String.valueOf(messageId);
		if(requestMap != null) {
			TaskQueue request = requestMap.get(taskKey);
			if(request != null) {
				// The status is handed to the task's HttpThread. Nothing happens if the id has no
				// entry, including after the task finished and was removed.
				request.getHttpThread().setRequestStatus(requestStatus);
			}
		}
	}
	
	public void setThreadCorePoolSize(int corePoolSize) {
		if(threadPool != null) {
			threadPool.setCorePoolSize(corePoolSize);
		}
	}
	
	public void setThreadMaxPoolSize(int maxPoolSize) {
		if(threadPool != null) {
			threadPool.setMaximumPoolSize(maxPoolSize);
		}
	}
	
	@Override	
	public void run() {
		while(!Thread.currentThread().isInterrupted()){
			try{
				waitQueue();
				// The two-second sleep batches cleanup, so removeDone runs once per pass rather
				// than once per finished request.
				Thread.sleep(2000);
				removeDone();
			} catch (InterruptedException e) {
			    e.printStackTrace();
			    // 保留中断标记，使监听线程在shutdown后退出
			    Thread.currentThread().interrupt();
			} catch(IllegalMonitorStateException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void waitQueue() throws InterruptedException, IllegalMonitorStateException {
		if((requestMap != null && requestMap.isEmpty()) || requestMap == null)  {
			// wait() releases this object's monitor until notifyQueue calls notify(), so a request
			// submitted while the map is empty resumes the loop.
			wait();
		}
	}
	
	private synchronized void notifyQueue() {
		if(requestMap != null && !requestMap.isEmpty())  {
			notify();
		}
	}
	
	/**
	 * shutdownNow interrupts running requests and discards queued ones, whereas shutdown lets
	 * queued requests still run. Both clear the map without cleaning handlers and interrupt the
	 * monitor thread.
	 */
	public void shutdownNow() {
		if(threadPool != null) {
			threadPool.shutdownNow();
			threadPool = null;
		}
		if(requestMap != null) {
			requestMap.clear();
			requestMap = null;
		}
		if(thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
	
	public void shutdown() {
		if(threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
		if(requestMap != null) {
			requestMap.clear();
			requestMap = null;
		}
		if(thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
	
	/**
	 * 连接缓存队列
	 * 
	 */
	private class TaskQueue {
		private Future<?> future;	// 对应线程的Future对象
		private HttpThread httpThread;		// http 线程
		
		public TaskQueue(Future<?> future, HttpThread httpThread) {
			this.future = future;
			this.httpThread = httpThread;
		}
		
		public Future<?> getFuture() {
			return future;
		}
		
		public HttpThread getHttpThread() {
			return httpThread;
		}
		
		/**
		 * Drops the HttpThread after cleaning it, so a second call does nothing.
		 */
		public void clean() {
			if (httpThread != null) {
				httpThread.clean();
				httpThread = null;
			}
		}
	}
}
