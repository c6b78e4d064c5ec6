/*
 * Receives the outcome of each request run by the worker thread, which calls start, response and
 * end in that order with the request's message id. The constants are those message ids, which are
 * also sent as api_id, and response receives the parsed reply.
 */
package com.sd.sddemo.util.broadlink;

import com.google.gson.JsonObject;

/**
 * request listening
 *
 */

public interface RequestListening {
	public static final int API_ID_INIT 					= 			0x01;
	
	public static final int API_ID_ADD_DEVICE 				= 			0x0C;
	public static final int API_ID_UPDATE_DEVICE 			= 			0x0D;
	public static final int API_ID_DELETE_DEVICE 			= 			0x0E;
	
	public static final int API_ID_PROBE_LIST 				= 			0x0B;
	
	public static final int API_ID_SMARTCONFIG 				= 			0x2710;
	public static final int API_ID_CANCEL_SMARTCONFIG 		= 			0x2711;
	
	public static final int API_ID_REFRESH_RM2 				= 			0x83;
	public static final int API_ID_STUDY_RM2 				= 			0x84;
	public static final int API_ID_CODE_RM2 				= 			0x85;
	public static final int API_ID_SEND_RM2 				= 			0x86;
	
	public abstract void start(int messageId);
	public abstract void response(int messageId, JsonObject jsonObject);
	public abstract void end(int messageId);
}
