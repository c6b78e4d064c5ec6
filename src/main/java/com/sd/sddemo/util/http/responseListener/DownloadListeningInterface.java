/*
 * Callbacks for a download's start, bytes read so far and finish code with message, keyed by
 * message id.
 */
package com.sd.sddemo.util.http.responseListener;

public interface DownloadListeningInterface {
    void downloadStart(int messageId);

    void downloadProgress(int messageId, long byteReaded, long totalBytes);

    void downloadFinish(int code, int messageId, String finishMsg);
}
