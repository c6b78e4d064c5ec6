/*
 * Runs HTTP requests on a small thread pool and tracks each by its message id, so it can later be
 * checked, paused, continued or cancelled. The do* methods wrap a listener in a matching response
 * handler and pass it to startSendRequest, which submits an HttpThread and stores its Future and
 * thread under the id in requestMap. A monitor thread started by the constructor waits while the
 * map is empty, is woken by notifyQueue, and prunes finished tasks every 2 seconds. After shutdown
 * or shutdownNow the pool and map are null, so new requests are not sent.
 */
package com.sd.sddemo.util.http;

import com.sd.sddemo.util.AppLogger;
import com.sd.sddemo.util.http.responseListener.DownloadListeningInterface;
import com.sd.sddemo.util.http.responseListener.ResponseListeningInterface;
import com.sd.sddemo.util.http.responseListener.UploadListeningInterface;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncHttpClient implements Runnable {

	/**
	 * 线程池维护线程的最少数量
	 */
	private final static int CORE_POOL_SIZE = 2;
	/**
	 * 线程池维护线程的最大数量
	 */
	private final static int MAXIMUM_POOL_SIZE = 4;
	/**
	 * 线程池维护线程所允许的空闲时间
	 */
	private final static int KEEP_ALIVE_TIME = 2;
	/**
	 * 线程池所使用的缓冲队列大小
	 */
	private final static int DEQUE_SIZE = 3;

	
	private ThreadPoolExecutor threadPool;	
	private Map<String, TaskQueue> requestMap;

	private Thread thread;

	public AsyncHttpClient() {
		if (threadPool == null) {
			// With 2 core threads, at most 4 threads and a queue of 3, seven tasks can be held; an
			// eighth submitted while all are busy runs on the calling thread through
			// CallerRunsPolicy, so that do* call blocks until its request ends.
			threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
					MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(DEQUE_SIZE), new ThreadPoolExecutor.CallerRunsPolicy());
		}
		if (requestMap == null) {
			// Held strongly until removeDone finds the task done, so pause and cancel reach it.
			requestMap = new ConcurrentHashMap<String, TaskQueue>();
		}
		// The instance is its own monitor task: run waits on this object and notifyQueue wakes it.
		thread = new Thread(this);
		thread.start();
		AppLogger.e("当前活动线程数量=" + Thread.activeCount());
	}

	public void doGet(RequestParam param, ResponseListeningInterface responseListening){
		startSendRequest(param.getMessageId(), HttpRequestMethod.HTTP_GET,
				param, new HttpResponseHandler(responseListening));
	}


	public void doPost(RequestParam param,	ResponseListeningInterface responseListening){
		startSendRequest(param.getMessageId(), HttpRequestMethod.HTTP_POST,
				param, new HttpResponseHandler(responseListening));
	}


	public void doGetDownloadFile(RequestParam param,
			String savePath, String fileName,
			DownloadListeningInterface donwloadListening) {
		HttpResponseHandlerBase responseHandler = new DownloadHttpResponseHandler(
				savePath,fileName, donwloadListening);
		// Both timeouts are set to 0 on the caller's own param object, so it keeps them if reused.
		param.setConnectTimeOut(0);
		param.setReadTimeOut(0);
		startSendRequest(param.getMessageId(),
				HttpRequestMethod.HTTP_GET, param, responseHandler);
	}

	public void doPostUploadFile(RequestParam param, String filePath,
			UploadListeningInterface uploadListening) {
		param.setConnectTimeOut(0);
		param.setReadTimeOut(0);
		startSendRequest(param.getMessageId(),
				HttpRequestMethod.HTTP_POST, param,
				new UploadHttpResponseHandler(filePath, uploadListening));
	}

	private boolean startSendRequest(int messgaeId,
			HttpRequestMethod httpMethod, RequestParam request,
			HttpResponseHandlerBase httpRequestHandler){
		boolean flag = false;
		// The id is the map key; a second request with the same id replaces the earlier entry, so
		// cancel, status changes and isDone reach only the newest.
		String taskKey = String.valueOf(messgaeId);
		if (threadPool != null && requestMap != null) {
			HttpThread httpThread = createHttpThread(messgaeId,
					httpMethod, request, httpRequestHandler);
			// Submit comes before put, so a task run inline by CallerRunsPolicy is stored only
			// after it has already finished.
			Future<?> future = threadPool.submit(httpThread);
			requestMap.put(taskKey, new TaskQueue(future, httpThread));
			
			notifyQueue();
			
			AppLogger.i("当前任务数量requestMap.size="+requestMap.size());
			AppLogger.v("threadPool.getActiveCount()="+threadPool.getActiveCount());
            AppLogger.e("当前活动线程数量=" + Thread.activeCount());
			flag = true;
		}

		return flag;
	}

	private HttpThread createHttpThread(int messgaeId,
			HttpRequestMethod httpMethod, RequestParam request,
			HttpResponseHandlerBase httpRequestHandler) {
		return new HttpThread(messgaeId, httpMethod, request, httpRequestHandler);
	}


	/**
	 * Calls clean on each task whose Future is done and drops it; isDone then reports false for
	 * that id.
	 */
	private void removeDone(){
		Iterator<Map.Entry<String, TaskQueue>> it = requestMap.entrySet().iterator();
		
        while (it.hasNext()) {
            TaskQueue rq=it.next().getValue();
            if(rq!=null&&rq.getFuture().isDone()){
                rq.clean();
                it.remove();
            }
        }
		
		AppLogger.i("requestMap.size=" + requestMap.size());
	}

	/**
	 * True only while the id is still mapped and its Future is done; an unknown, cancelled or
	 * pruned id gives false.
	 */
	public boolean isDone(int messageId) {
		String taskKey = String.valueOf(messageId);
		if (requestMap != null && requestMap.containsKey(taskKey)) {
			TaskQueue request = requestMap.get(taskKey);
			if (request != null) {
				return request.getFuture().isDone();
			}
		}
		return false;
	}

	/**
	 * Sets the HttpThread to cancelled before cancelling the Future, then removes the id whether
	 * found or not; removed entries never reach clean in removeDone.
	 */
	public void cancelRequests(int messageId,
			boolean mayInterruptIfRunning) {
		notifyQueue();
		String taskKey = String.valueOf(messageId);
		if (requestMap != null) {
			TaskQueue request = requestMap.get(taskKey);
			if (request != null) {
				// Cancels the transfer too, so a paused one is woken and ends.
				request.getHttpThread().setRequestStatus(HttpResponseHandlerBase.RequestStatusEnum.REQUEST_CANCEL);
				request.getFuture().cancel(mayInterruptIfRunning);
			}
			requestMap.remove(taskKey);
		}
	}

	/**
	 * Pause and continue reach the running HttpThread; an unknown or finished id has no effect.
	 */
	public void doChangeRequestStatus(int messageId,
			HttpResponseHandlerBase.RequestStatusEnum requestStatus) {
		String taskKey = String.valueOf(messageId);
		if (requestMap != null && requestMap.containsKey(taskKey)) {
			TaskQueue request = requestMap.get(taskKey);
			if (request != null) {
				request.getHttpThread().setRequestStatus(requestStatus);
			}
		}
	}

	/**
	 * These setters change the live pool and do nothing after a shutdown.
	 */
	public void setkeepAliveTime(int keepAliveTime) {
		if (threadPool != null) {
			threadPool.setKeepAliveTime(keepAliveTime, TimeUnit.SECONDS);
		}
	}

	public void setThreadCorePoolSize(int corePoolSize) {
		if (threadPool != null) {
			threadPool.setCorePoolSize(corePoolSize);
		}
	}

	public void setThreadMaxPoolSize(int maxPoolSize) {
		if (threadPool != null) {
			threadPool.setMaximumPoolSize(maxPoolSize);
		}
	}

	@Override
	public void run() {
		// An interrupt during wait or sleep re-sets the flag in the catch, so this test then ends
		// the loop.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				waitQueue();
				removeDone();
				Thread.sleep(2 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (IllegalMonitorStateException e) {
				e.printStackTrace();
			}

		}
	}

	 /**
	  * Waits only while the map is empty or null; notifyQueue on the same object wakes it.
	  */
	 private synchronized void waitQueue() throws InterruptedException,
	 IllegalMonitorStateException {
		 if ((requestMap != null && requestMap.isEmpty()) ||
		 requestMap == null) {
			 wait();
		 }
	 }

	 private synchronized void notifyQueue() {
		 if (requestMap != null && !requestMap.isEmpty()) {
			 notify();
		 }
	 }

	/**
	 * Interrupts running requests and drops queued ones, while shutdown lets submitted tasks
	 * finish; both then clear the map and interrupt the monitor thread.
	 */
	public void shutdownNow() {		
		if (threadPool != null) {
			threadPool.shutdownNow();
			threadPool = null;
		}
		if (requestMap != null) {
			requestMap.clear();
			requestMap = null;
		}
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	public void shutdown() {
		
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
		if (requestMap != null) {
			requestMap.clear();
			requestMap = null;
		}
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Pairs a task's Future, used by isDone and cancel, with its HttpThread, used to change its
	 * request status.
	 */
	private class TaskQueue {
		private Future<?> future;
		private HttpThread httpThread;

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
		 * Releases the HttpThread after its task is done; getHttpThread returns null from then on.
		 */
		public void clean() {
			if (httpThread != null) {
				httpThread.clean();
				httpThread = null;
			}
		}

	}
}
