package com.sd.sddemo.util.broadlink;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.google.gson.JsonObject;

/**
 * request thread
 *
 */

public class RequestThread implements Runnable {
	private boolean isWait = false;
	private boolean isRunning = false;
	private boolean start = true;
	
	private long lastTime;
	private BroadlinkRequest request;
	private RequestListening listeng;
	private BLNetwork mBlNetwork = null;
	
	public RequestThread() {
		mBlNetwork = new BLNetwork();
	}

	@Override
	public void run() {
		// Each pass sleeps in threadWait until running() marks a request pending.
		while(start) {
			threadWait();
			long curTime = System.currentTimeMillis();
			// when waiting is enabled, requests are at least one second apart
			if(curTime - lastTime > 1000 || !isWait) {
				lastTime = curTime;
				BroadlinkRequest req = request;
				RequestListening lis = listeng;
				if(req != null && lis != null) {
					// The flag is cleared before the network call and the callbacks run. A request
					// issued meanwhile, or from inside response or end, therefore sets it again and
					// is run on the next pass instead of being lost.
					isRunning = false;
					lis.start(req.getMessageId());
					JsonObject jsonOut = req.makeRequest(mBlNetwork);
					lis.response(req.getMessageId(), jsonOut);
					lis.end(req.getMessageId());
				} else {
					// With no request or listener, the flag is cleared so the next pass waits
					// again.
					isRunning = false;
				}
			}
		}
	}
	
	public void setThreadProperty(BroadlinkRequest mRequest, RequestListening mListeng) {
		setRequest(mRequest);
		setListeng(mListeng);
	}

	/**
	 * Waits only when nothing is pending. An interrupt is swallowed and the loop carries on.
	 */
	private synchronized void threadWait() {
		if(!isRunning) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void threadNotify() {
		if(isRunning) {
			notify();
		}
	}
	
	/**
	 * Stops the loop at its next check of start.
	 */
	public void close() {
		start = false;
		isRunning = false;
		request = null;
		mBlNetwork = null;
		listeng = null;
	}
	
	/**
	 * Marks a request pending and wakes the worker if it is waiting.
	 */
	public void running() {
		if(isRunning) {
			isRunning = false;
		}
		setRunning(true);
	}

	public boolean isWait() {
		return isWait;
	}

	public void setWait(boolean isWait) {
		this.isWait = isWait;
	}
	
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
		threadNotify();
	}

	public RequestListening getListeng() {
		return listeng;
	}

	public void setListeng(RequestListening listeng) {
		this.listeng = listeng;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}
	
	public BroadlinkRequest getRequest() {
		return request;
	}

	public void setRequest(BroadlinkRequest request) {
		this.request = request;
	}

}
