/*
 * Sends an upload over an HttpURLConnection and reports its progress to an optional listener.
 * sendResponseMessage writes the request's byte data and then the file in 1024-byte chunks. It
 * reads the whole response body, unwrapping gzip or deflate, and turns success or each caught
 * exception into an HttpException code passed to sendFinishMessage. The uploadStatus field is
 * shared between the sending thread and callers of setRequestStatus. A PAUSE makes the chunk and
 * byte loops wait on this object's monitor until CONTINUE or CANCEL notifies it, and a CANCEL ends
 * those loops.
 */
package com.sd.sddemo.util.http;

import com.sd.sddemo.util.AppLogger;
import com.sd.sddemo.util.http.responseListener.UploadListeningInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * <p/>
 * 文件上传响应处理器
 */
public class UploadHttpResponseHandler implements HttpResponseHandlerBase {
    /**
     * Path of the file that uploadFileData opens; a missing file is detected there, not in the
     * constructor.
     */
    private String uploadFile;
    /**
     * Current request state, read by the send and read loops and changed by startSendMessage,
     * setRequestStatus, sendFinishMessage and clean.
     */
    private HttpResponseHandlerBase.RequestStatusEnum uploadStatus;
    private UploadListeningInterface listening;

    /**
     * The listener may be null; every callback checks for null before calling it.
     */
    public UploadHttpResponseHandler(String uploadFile, UploadListeningInterface responseListening) {
        this.uploadFile = uploadFile;
        this.listening = responseListening;
    }

    @Override
    public void startSendMessage(int messageId) {
        uploadStatus = RequestStatusEnum.REQUEST_START;
        if (listening != null) {
            listening.startUpload(messageId);
        }
    }

    @Override
    public boolean sendResponseMessage(HttpURLConnection urlConnection, RequestParam Request) {
        boolean result = true;
        if (urlConnection != null && Request != null) {
            // status codes are resolved to messages by HttpException.getErrorMessage
            int status;
            boolean sent;
            // state stays 0 if getResponseCode is never reached, so an IOException thrown while
            // writing ends in the UNKNOW_HTTP_ERROR branch below.
            int state = 0;
            try {
                sent = this.sendhttpRequest(urlConnection, Request);
                if (sent) {
                    // The code is recorded before the body is read so that an IOException from
                    // getInputStream can be classified by it; for example, 503 maps to
                    // SERVER_ERROR.
                    state = urlConnection.getResponseCode();
                    byte[] data = readResponseData(urlConnection);

                    // data is null when the read was cancelled, which falls through to USER_CANCEL
                    // below.
                    if (data != null) {
                        sendFinishMessage(HttpException.OK, data, Request.getMessageId());
                        return result;
                    }
                }

                // Reached when the file was not fully sent (missing file, read error, cancel) or
                // the response read was cancelled; only a cancel status yields USER_CANCEL.
                if (this.uploadStatus == RequestStatusEnum.REQUEST_CANCEL) {
                    status = HttpException.USER_CANCEL;
                } else {
                    status = HttpException.UNKNOW_HTTP_ERROR;
                }
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                status = HttpException.CONNECT_TIME_OUT;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                status = HttpException.READ_TIME_OUT;
            } catch (SecurityException e) {
                e.printStackTrace();
                status = HttpException.SECURITY_ERROR;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                status = HttpException.FILE_NOT_FOUND_EXCEPTION;
            } catch (ProtocolException e) {
                e.printStackTrace();
                status = HttpException.PROTOCOL_EXCEPTION;
            } catch (SocketException e) {
                e.printStackTrace();
                status = HttpException.CONNECT_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                if (state >= 400 && state < 500) {
                    status = HttpException.READ_TIME_OUT;
                } else if (state >= 500 && state < 600) {
                    status = HttpException.SERVER_ERROR;
                } else {
                    status = HttpException.UNKNOW_HTTP_ERROR;
                }
            }
            // Each caught failure ends here with null data and a false return.
            sendFinishMessage(status, null, Request.getMessageId());
            return false;
        } else {
            // With a null connection or request, no finish callback is sent at all.
            return false;
        }
    }

    @Override
    public void sendProgressMessage(long byteSent, long totalBytes, int messageId) {
        AppLogger.i("上传的总字节数:" + totalBytes + ";上传了" + byteSent + "字节");
        if (listening != null) {
            listening.uploadProgress(byteSent, totalBytes, messageId);
        }
    }

    @Override
    public void readProgressMessage(long byteReaded, long totalBytes, int messageId) {

    }

    @Override
    public void sendFinishMessage(int code, byte[] responseByteData, int messageId) {
        uploadStatus = RequestStatusEnum.REQUEST_FINISH;
        String responseDatas = null;
        if (responseByteData != null && responseByteData.length != 0) {
            try {
                responseDatas = new String(responseByteData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        AppLogger.e("報文" + messageId + "返回数据:" + responseDatas + "返回状态" + code + HttpException.getErrorMessage(code));

        if (listening != null) {
            listening.uploadFinish(code, responseByteData, messageId, HttpException.getErrorMessage(code));
        }
    }

    @Override
    public boolean setRequestStatus(HttpResponseHandlerBase.RequestStatusEnum requestStatus) {
        return this.doChangeRequestStatus(requestStatus);
    }

    @Override
    public HttpResponseHandlerBase.RequestStatusEnum getRequestStatus() {
        return uploadStatus;
    }

    @Override
    public void clean() {
        if (uploadStatus != null) {
            uploadStatus = null;
        }
        if (listening != null) {
            listening = null;
        }
    }

    /**
     * On an IOException the raw stream is closed and the error rethrown to sendResponseMessage's
     * catches. Otherwise both streams are flushed and closed before the caller asks for the
     * response code.
     */
    private boolean sendhttpRequest(HttpURLConnection urlConnection, RequestParam Request) throws IOException {
        OutputStream outStream = urlConnection.getOutputStream();
        DataOutputStream out = new DataOutputStream(outStream);
        boolean sent;
        try {
            if (!Request.isEmptyForData()) {
                out.write(Request.getSendByteData());
                // The data bytes are decoded as UTF-8 only for logging.
                AppLogger.i("上传的文件的键" + new String(Request.getSendByteData(), "UTF-8"));
            }
            // A false result from uploadFileData is passed back as-is, even though the data bytes
            // may already have been written.
            sent = this.uploadFileData(out, Request.getMessageId());
        } catch (IOException e) {
            try {
                outStream.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            throw e;
        }
        if (out != null) {
            out.flush();
            out.close();
        }

        if (outStream != null) {
            outStream.flush();
            outStream.close();
        }

        return sent;
    }


    /**
     * A missing file or a read error returns false instead of throwing. A cancel stops sending the
     * remaining chunks and returns false.
     */
    private boolean uploadFileData(DataOutputStream out, int messageId) throws IOException {
        boolean result = true;
        File file = new File(uploadFile);
        FileInputStream fis = null;
        int total = 0;
        try {
            // A missing file is logged and returns false without opening a stream.
            if (file != null && file.exists()) {
                byte[] buffer = new byte[1024];
                fis = new FileInputStream(file);
                // available() is used as totalBytes in every progress report.
                int len = fis.available();
                int count = 0;

                // Example: a 2500-byte file is sent as 1024, 1024 and 452 bytes, reporting
                // progress 1024, 2048 and 2500 of 2500.
                while ((count = fis.read(buffer)) != -1) {
                    // The status is checked before each chunk. A pause blocks here, and a cancel,
                    // including one that wakes a pause, stops before the chunk is written.
                    this.syncRequestStatus();
                    if (uploadStatus == RequestStatusEnum.REQUEST_CANCEL) {
                        result = false;
                        break;
                    }
                    out.write(buffer, 0, count);
                    total += count;
                    this.sendProgressMessage(total, len, messageId);
                }
            } else {
                AppLogger.e("上传失败,要上传的文件" + uploadFile + "不存在");
                result = false;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppLogger.e("上传失败,要上传的文件" + uploadFile + "不存在");
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.e("上传失败,要上传的文件" + uploadFile + "不存在");
            result = false;
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Produces uppercase hex with two digits per byte; for example, {0x0A, (byte) 0xFF} gives
     * "0AFF". The & 255 stops negative bytes from sign-extending.
     */
    private String byte2hex(byte[] b) {
        StringBuffer hs = new StringBuffer();

        for (int n = 0; n < b.length; ++n) {
            String stmp = Integer.toHexString(b[n] & 255);
            if (stmp.length() == 1) {
                hs.append("0").append(stmp);
            } else {
                hs.append(stmp);
            }
        }

        return hs.toString().toUpperCase();
    }


    /**
     * Reads the body one byte at a time, checking pause and cancel before keeping each byte. A
     * cancel returns null, so a partial body is never delivered. An empty body gives an empty
     * array, which sendResponseMessage treats as success.
     */
    private byte[] readResponseData(HttpURLConnection urlConnection) throws IOException {
        byte[] data = null;
        InputStream is = urlConnection.getInputStream();
        try {
            String content_encode = urlConnection.getContentEncoding();
            if (content_encode != null && !"".equals(content_encode)) {
                // Only the exact lowercase values "gzip" and "deflate" are unwrapped.
                if (content_encode.equals("gzip")) {
                    is = new GZIPInputStream(is);
                } else if (content_encode.equals("deflate")) {
                    is = new InflaterInputStream(is);
                }
            }

            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int c;
                while ((c = is.read()) != -1) {
                    this.syncRequestStatus();
                    if (uploadStatus == RequestStatusEnum.REQUEST_CANCEL) {
                        break;
                    }

                    baos.write(c);
                }

                // Checked again after the loop, so a cancel that arrives at the end of the body
                // still yields null.
                if (uploadStatus != RequestStatusEnum.REQUEST_CANCEL) {
                    data = baos.toByteArray();
                }
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }

                if (is != null) {
                    is.close();
                }

            }
        } finally {
            // Covers exceptions thrown while reading; on the normal path the stream was already
            // closed above.
            if (is != null) {
                is.close();
            }
        }
        return data;
    }

    /**
     * Blocks the caller while the status is PAUSE until doChangeRequestStatus notifies. An
     * interrupt is only logged, and the caller then carries on.
     */
    private synchronized void syncRequestStatus() {
        if (uploadStatus == RequestStatusEnum.REQUEST_PAUSE) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false and changes nothing when the new status equals the current one, such as a
     * second cancel; otherwise it stores the status and returns true.
     */
    private synchronized boolean doChangeRequestStatus(HttpResponseHandlerBase.RequestStatusEnum requestStatus) {
        boolean result = false;
        if (requestStatus == uploadStatus) {
            AppLogger.e("改变当前请求状态失败,传入的状态与当前请求状态相同.");
        } else {
            uploadStatus = requestStatus;
            // CONTINUE and CANCEL notify; a thread paused in syncRequestStatus resumes on no other
            // status.
            if (uploadStatus == RequestStatusEnum.REQUEST_CONTINUE
                    || uploadStatus == RequestStatusEnum.REQUEST_CANCEL) {
                // notify wakes only one thread waiting on this handler.
                this.notify();
            }

            result = true;
        }

        return result;
    }
}
