/*
 * Builds one JSON command for each device operation and hands it to a single background
 * RequestThread, which sends it through the BroadLink network library and reports back through a
 * RequestListening. Each public method fills a fresh BroadlinkRequest with a message id, the same
 * value under api_id, a command name and its arguments. It then stores the request with its
 * listener in the thread's one request slot and wakes the thread. A static helper drops devices
 * that repeat a MAC address.
 */
package com.sd.sddemo.util.broadlink;

import com.sd.sddemo.bean.DeviceInfor;
import com.sd.sddemo.util.AppLogger;

import java.util.ArrayList;

/**
 * broadlink factory
 *
 */

public class BroadlinkFactory {
	/**
	 * Keys shared by every request: api_id repeats the message id, and command names the
	 * operation.
	 */
	public static final String API_ID = "api_id";
	public static final String COMMAND = "command";
	
	public static final String CODE = "code";
	public static final String MSG = "msg";
	
	/**
	 * Lazily created single instance; creating it also starts the worker thread.
	 */
	private static BroadlinkFactory alFactory;
	private RequestThread mThread;
	
	/**
	 * Synchronized so that concurrent first calls create only one factory, and therefore only one
	 * worker thread.
	 */
	public static synchronized BroadlinkFactory getInstance() {
		if(alFactory == null) {
			alFactory = new BroadlinkFactory();
		}
		return alFactory;
	}
	
	/**
	 * Private so that the worker thread is started once, through getInstance; the thread then
	 * blocks until running() wakes it.
	 */
	private BroadlinkFactory() {
		mThread = new RequestThread();
		new Thread(mThread).start();
	}

	/**
	 * When true, the worker holds back a pending request until more than 1000 ms have passed since
	 * it last ran one; when false, a request runs as soon as the worker is woken.
	 */
	public void setWait(boolean isWait) {
		mThread.setWait(isWait);
	}


	/**
	 * init
	 * @param listeng
	 */
	public void initBroadlink(RequestListening listeng) {
		// Every operation below follows this pattern; setThreadProperty must come before running,
		// because running wakes the worker, which reads whatever request and listener it finds at
		// that moment.
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_INIT);
		request.addProperty(API_ID, RequestListening.API_ID_INIT);
		request.addProperty(COMMAND, "network_init");
		// The thread keeps only one request and one listener, so a call made before the worker
		// picks this one up replaces it, and only the latest request runs.
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * add device
	 * @param deviceInfor
	 * @param listeng
	 */
	public void addDevice(DeviceInfor deviceInfor, RequestListening listeng) {
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_ADD_DEVICE);
		request.addProperty(API_ID, RequestListening.API_ID_ADD_DEVICE);
		request.addProperty(COMMAND, "device_add");
		// addProperty skips any value that is null or is not a string, number, boolean or
		// character, so such a field is left out of the JSON rather than sent as null.
		request.addProperty("mac", deviceInfor.getMac());
		request.addProperty("type", deviceInfor.getType());
		request.addProperty("name", deviceInfor.getName());
		request.addProperty("lock", deviceInfor.getLock());
		request.addProperty("password", deviceInfor.getPassword());
		request.addProperty("id", deviceInfor.getId());
		request.addProperty("subdevice", deviceInfor.getSubdevice());
		request.addProperty("key", deviceInfor.getKey());
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * update device
	 * @param macAddress
	 * @param deviceName
	 * @param isLock
	 * @param listeng
	 */
	public void updateDevice(String macAddress, String deviceName, int isLock, RequestListening listeng) {
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_UPDATE_DEVICE);
		request.addProperty(API_ID, RequestListening.API_ID_UPDATE_DEVICE);
		request.addProperty(COMMAND, "device_update");
		request.addProperty("mac", macAddress);			//mac address
		request.addProperty("name", deviceName);		//device name
		// isLock is sent as a JSON number, not as a boolean.
		request.addProperty("lock", isLock);
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * delete device
	 * @param macAddress
	 * @param listeng
	 */
	public void deleteDevice(String macAddress, RequestListening listeng) {
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_DELETE_DEVICE);
		request.addProperty(API_ID, RequestListening.API_ID_DELETE_DEVICE);
		request.addProperty(COMMAND, "device_delete");
		request.addProperty("mac", macAddress);			//mac address
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * get probe list
	 * @param listeng
	 */
	public void probeList(RequestListening listeng) {
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_PROBE_LIST);
		request.addProperty(API_ID, RequestListening.API_ID_PROBE_LIST);
		request.addProperty(COMMAND, "probe_list");
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * smartconfig
	 * @param ssid
	 * @param psw
	 * @param isAdopt2
	 * @param dst added only when not empty
	 * @param listeng
	 */
	public void smartconfig(String ssid, String psw, int isAdopt2, String dst, RequestListening listeng) {
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_SMARTCONFIG);
		request.addProperty(API_ID, RequestListening.API_ID_SMARTCONFIG);
		request.addProperty(COMMAND, "smart_config");
		request.addProperty("ssid", ssid);
		request.addProperty("password", psw);
		// isAdopt2 is sent as a number under the key broadlinkv2.
		request.addProperty("broadlinkv2", isAdopt2);
		// A null dst is left out in the same way as an empty one.
		if(dst != null && !dst.equals("")) {
			request.addProperty("dst", dst);
		}
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * cancel smartconfig
	 * @param listeng
	 */
	public void cancelSmartconfig(RequestListening listeng) {
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_CANCEL_SMARTCONFIG);
		request.addProperty(API_ID, RequestListening.API_ID_CANCEL_SMARTCONFIG);
		request.addProperty(COMMAND, "cancel_smart_config");
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * RM2 - refresh
	 * @param macAddress
	 * @param listeng
	 */
	public void refreshRm2(String macAddress, RequestListening listeng) {
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_REFRESH_RM2);
		request.addProperty(API_ID, RequestListening.API_ID_REFRESH_RM2);
		request.addProperty(COMMAND, "rm2_refresh");
		request.addProperty("mac", macAddress);
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * RM2 - study 
	 * @param macAddress
	 * @param listeng
	 */
	public void studyRm2(String macAddress, RequestListening listeng) {
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_STUDY_RM2);
		request.addProperty(API_ID, RequestListening.API_ID_STUDY_RM2);
		request.addProperty(COMMAND, "rm2_study");
		request.addProperty("mac", macAddress);
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * RM2 - get code
	 * @param macAddress
	 * @param listeng
	 */
	public void codeRm2(String macAddress, RequestListening listeng) {
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_CODE_RM2);
		request.addProperty(API_ID, RequestListening.API_ID_CODE_RM2);
		request.addProperty(COMMAND, "rm2_code");
		request.addProperty("mac", macAddress);
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * RM2 - send code
	 * @param macAddress
	 * @param code
	 * @param listeng
	 */
	public void sendRm2(String macAddress, String code, RequestListening listeng) {
		BroadlinkRequest request = new BroadlinkRequest();
		request.setMessageId(RequestListening.API_ID_SEND_RM2);
		request.addProperty(API_ID, RequestListening.API_ID_SEND_RM2);
		request.addProperty(COMMAND, "rm2_send");
		request.addProperty("mac", macAddress);
		// The code text is sent under the key data.
		request.addProperty("data", code);
		mThread.setThreadProperty(request, listeng);
		mThread.running();
	}
	
	/**
	 * remove duplicate with order
	 * @param deviceInforList
	 * @return
	 */
	public static ArrayList<DeviceInfor> removeDuplicateWithOrder(ArrayList<DeviceInfor> deviceInforList) { 
		// Keeps the first entry for each MAC address and preserves input order; for example, MACs
		// A, B, A, C give A, B, C, and the input list is left unchanged.
		ArrayList<DeviceInfor> newDeviceList = new ArrayList<DeviceInfor>();
		for(DeviceInfor infor : deviceInforList) {
			// The first entry is always kept, because there is nothing yet to compare it with.
			if(newDeviceList.size() == 0) {
				newDeviceList.add(infor);
			} else {
				boolean found = false;
				// Linear scan of the entries kept so far, so the whole pass is quadratic in list
				// size; MACs are compared by exact, case-sensitive string equality.
				for(int i = 0 ; i < newDeviceList.size(); i++) {
					if(infor.getMac().equals(newDeviceList.get(i).getMac())) {
						found = true;
						break;
					}
				}
				if(!found) {
					newDeviceList.add(infor);
				}
			}
		}
		// Logs the input list as it was before duplicates were removed.
		AppLogger.i(" remove duplicate " + deviceInforList);
		return newDeviceList;
	}
}
