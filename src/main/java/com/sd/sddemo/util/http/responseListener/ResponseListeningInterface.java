/*
 * Callbacks for a request's start and its finish code, body and message.
 */
package com.sd.sddemo.util.http.responseListener;

public interface ResponseListeningInterface {
    void sendStartMessage(int messageId);

    void sendFinishMessage(int code, byte[] result, int messageId, String finishMsg);
}
