/*
 * Callbacks for an upload's start, bytes sent so far and finish result, per message id.
 */
package com.sd.sddemo.util.http.responseListener;

public interface UploadListeningInterface {
    void startUpload(int messageId);

    void uploadProgress(long byteSent, long totalBytes, int messageId);

    void uploadFinish(int code, byte[] result, int messageId, String finishMsg);
}
