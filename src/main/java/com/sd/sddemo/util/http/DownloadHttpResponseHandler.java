/*
 * Saves an HTTP response body to a file, reports start, progress and finish to a
 * DownloadListeningInterface, and lets another thread pause, continue or cancel the copy. The
 * constructor fixes the target file and a .temp file beside it. sendResponseMessage skips the
 * transfer if the target exists without a temp file; otherwise readResponseData unwraps gzip or
 * deflate and saveDownloadFile appends to the temp file, renamed to the target only on success.
 * Status changes go through setRequestStatus under downloadLock: a pause makes the copy loop wait
 * before writing its next buffer, and any other status wakes it. Each handled outcome ends in one
 * sendFinishMessage with an HttpException code.
 */
package com.sd.sddemo.util.http;

import android.os.Environment;

import com.sd.sddemo.util.AppLogger;
import com.sd.sddemo.util.http.responseListener.DownloadListeningInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.conn.ConnectTimeoutException;

public class DownloadHttpResponseHandler implements HttpResponseHandlerBase {
	private static final int BYTE_SIZE = 8192;
    private static final String TEMP_SUFFIX = ".temp";
	
	/**
	 * Read by the copy thread and written from other threads through doChangeRequestStatus, and by
	 * syncRequestStatus on interrupt.
	 */
	private RequestStatusEnum downloadStatus;
	/**
	 * Monitor for pause and resume; sendResponseMessage replaces it with the message id as text.
	 */
	private String downloadLock = "";
	
	private File file;
	private File tempFile;
	private int messageId;
	private DownloadListeningInterface downloadListening;
	
	public DownloadHttpResponseHandler(String mSavePath,String fileName, DownloadListeningInterface downloadListening) { 
		this.downloadListening = downloadListening;
		init(mSavePath, fileName);
	}
	
	/**
	 * Creates the directory if absent and deletes any leftover temp file, so an earlier partial
	 * download is discarded.
	 */
	private void init(String mSavePath, String fileName){
		File baseDirFile = new File(mSavePath);  
        if (!baseDirFile.exists()) {  
        	baseDirFile.mkdirs();  
        }  
		file = new File(mSavePath,fileName);
		tempFile = new File(mSavePath, fileName + TEMP_SUFFIX);
		if(tempFile.exists()){
			tempFile.delete();
		}
	}
	
	@Override
	public void startSendMessage(int messageId) {
		downloadStatus = RequestStatusEnum.REQUEST_START;
		if(downloadListening != null) {
			downloadListening.downloadStart(messageId);
		}
		AppLogger.v("下载现在开始................");
	}

	@Override
	public boolean sendResponseMessage(HttpURLConnection urlConnection,
			RequestParam request) {
		int status;
		// An existing target with no temp file ends as FIEL_EXIST without using the connection.
		boolean isExist = isExist();
		messageId = request.getMessageId();
		downloadLock = String.valueOf(request.getMessageId());
		
		if (urlConnection != null && request != null && !isExist ) {
			int responseCode = 0;
			try {				
				
				readProgressMessage(0, 0, request.getMessageId());//刚开始下载送一个空消息出来以便改变获取下载界面上的进度条的状态
				responseCode = urlConnection.getResponseCode();
				boolean isFinish = readResponseData(urlConnection,
						request.getMessageId());
				// False means the copy stopped on cancel or the stream was null, giving
				// USER_CANCEL or UNKNOW_HTTP_ERROR below.
				if (isFinish) {
					// Renamed only after the copy ends without cancel, so the target name does not
					// get a file this handler stopped midway.
					tempFile.renameTo(file);
					// 下载成功
					status = HttpException.OK;
					sendFinishMessage(status, null, request.getMessageId());
					return true;
				} else {
					if(downloadStatus == RequestStatusEnum.REQUEST_CANCEL){
						status = HttpException.USER_CANCEL;
					} else{
						status = HttpException.UNKNOW_HTTP_ERROR;
					}
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				status = HttpException.CONNECT_TIME_OUT;
			}catch (SocketTimeoutException e) {
				e.printStackTrace();
				status = HttpException.READ_TIME_OUT;
			} catch (SecurityException e) {
				e.printStackTrace();
				status = HttpException.SECURITY_ERROR;
			}catch (FileNotFoundException e) {
				e.printStackTrace();
				status = HttpException.FILE_NOT_FOUND_EXCEPTION;
			}catch (ProtocolException e) {
				e.printStackTrace();
				status = HttpException.PROTOCOL_EXCEPTION;
			} catch (SocketException e) {
				e.printStackTrace();
				status = HttpException.CONNECT_ERROR;
			}catch (IOException e) {
				e.printStackTrace();
				// responseCode stays 0 if the failure came before getResponseCode returned, giving
				// UNKNOW_HTTP_ERROR; e.g. 404 gives REQUEST_ERROR and 503 SERVER_ERROR.
				if (responseCode >= 400 && responseCode < 500) {
					status = HttpException.REQUEST_ERROR;
				}else if(responseCode >= 500 && responseCode < 600){
					status = HttpException.SERVER_ERROR;
				}else{
					status = HttpException.UNKNOW_HTTP_ERROR;
				}
				
			}

		} else {
			if(isExist){
				// 文件已存在
				status = HttpException.FIEL_EXIST;
			}else{
				status = HttpException.UNKNOW_HTTP_ERROR;
				AppLogger.e("urlConnection为空,或者request为空");
			} 
		}
		sendFinishMessage(status, null, request.getMessageId());
		return false;
	}
	
	/**
	 * Left empty; download progress goes through readProgressMessage.
	 */
	@Override
	public void sendProgressMessage(long bytesWritten, long bytesTotal,
			int messageId) {
	}
	
	@Override
	public void readProgressMessage(long bytesWritten, long bytesTotal,
			int messageId) {
		if (downloadListening != null)
			downloadListening.downloadProgress(messageId, bytesWritten, bytesTotal);
	}
	

	@Override
	public void sendFinishMessage(int status, byte[] responseByteData,
			int reqid) {
		AppLogger.e("下载文件報文" + reqid + ";返回状态" + status
				+ HttpException.getErrorMessage(status));
		
		// Set before the listener runs, so getRequestStatus reads REQUEST_FINISH from inside
		// downloadFinish.
		downloadStatus = RequestStatusEnum.REQUEST_FINISH;
		if (downloadListening != null){
			downloadListening.downloadFinish(status,reqid,HttpException.getErrorMessage(status));
		}
		AppLogger.v("下载结束................" );
		
		
	}

	@Override
	public boolean setRequestStatus(RequestStatusEnum requestStatus) {
		return doChangeRequestStatus(requestStatus);
	}

	@Override
	public RequestStatusEnum getRequestStatus() {
		return downloadStatus;
	}

	/**
	 * Drops the listener, so no callbacks follow, and resets the status to null.
	 */
	@Override
	public void clean() {
		if (downloadListening != null) {
			downloadListening = null;
		}
		if (downloadStatus != null) {
			downloadStatus = null;
		}
		
		
	}
	
	/**
	 * The case in which sendResponseMessage skips the download.
	 */
	public boolean isExist(){
		return file.exists() && !tempFile.exists();
	}
	
	public boolean isHasDownload(){
		return tempFile.exists();
	}
	
	public long getpreviousFileSize() {
		return isHasDownload() ? tempFile.length() : 0;
	}
	
	/**
	 * True only if external storage is readable and neither read-only nor unmounted.
	 */
	private boolean isExternalStorageMounted() {
        // getExternalStorageDirectory() no extsdcard
        boolean canRead = Environment.getExternalStorageDirectory().canRead();
        // avoid NANDROID getExternalStorageState() readOnly sdcard
        boolean onlyRead = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY);
        // avoid PHONE getExternalStorageState() unMounted sdcard
        boolean unMounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_UNMOUNTED);
        return canRead && !onlyRead && !unMounted;
    }

	
	
	private boolean readResponseData(HttpURLConnection urlConnection,int messageId)
			throws FileNotFoundException, IOException {
		boolean isFinish = false;
		
		
		InputStream is = urlConnection.getInputStream();
		// -1 when the server gives no length, which makes saveDownloadFile read to end of stream.
		long contentLength = urlConnection.getContentLength();
		
		String content_encode = urlConnection.getContentEncoding();
		if(content_encode != null && !"".equals(content_encode)){
			if(content_encode.equals("gzip")){
				is = new GZIPInputStream(is);
				// The stated length is the compressed size, so read to end of stream.
				contentLength = -1;
			} else if(content_encode.equals("deflate")){
				is = new InflaterInputStream(is);
				contentLength = -1;
			}
		}
		if(is != null){
			saveDownloadFile(is,contentLength,messageId);
			if(is != null){
				is.close();
			}
			// A cancel, including one set by an interrupt while paused, makes the result false.
			if(downloadStatus != RequestStatusEnum.REQUEST_CANCEL){
				isFinish = true;
			}
		}
		
		return isFinish;
	}
	
	private void saveDownloadFile(InputStream is,long bytetotal,int messageId)throws FileNotFoundException, IOException {
		// 下载网络文件
		BufferedInputStream in = new BufferedInputStream(is,BYTE_SIZE);
		byte[] buffer = new byte[BYTE_SIZE];
		
		
		RandomAccessFile out = new RandomAccessFile(tempFile, "rw");
		try {
		
		
		
		// Writes start at the temp file's current length, appending after any bytes it already
		// holds.
		long downloadSize = out.length();
		out.seek(downloadSize);
		int byteread;

		while (true) {
			byteread = in.read(buffer);							
			if (byteread == -1) {
				break;
			}
			// Blocks here while paused, holding the buffer just read; a cancel seen after waking
			// drops that buffer unwritten.
			syncRequestStatus(downloadStatus);
			if(downloadStatus == RequestStatusEnum.REQUEST_CANCEL){
				AppLogger.i("用户取消了下载下载id："+messageId);
				break;
			}
			out.write(buffer, 0, byteread);
			downloadSize += byteread;
			// E.g. with bytetotal 20000 and reads of 8192, 8192 and 3616 bytes, progress reports
			// 8192, 16384 and 20000, then 20000 once more before the loop stops.
			readProgressMessage(downloadSize, bytetotal, messageId);
			// 长度未知时读到流结束为止
			if(bytetotal > 0 && downloadSize >= bytetotal){
				readProgressMessage(downloadSize, bytetotal, messageId);
				break;
				
			}

		}
		} finally {
		// Both streams are closed even when the copy throws; a close failure is only printed.
		try {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Loops so a wakeup leaves only once the status is no longer REQUEST_PAUSE; an interrupt sets
	 * REQUEST_CANCEL and restores the interrupt flag, so the copy loop then breaks.
	 */
	private void syncRequestStatus(RequestStatusEnum status) {
		synchronized (downloadLock) {
			try {
				while (downloadStatus == RequestStatusEnum.REQUEST_PAUSE) {
					downloadLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				downloadStatus = RequestStatusEnum.REQUEST_CANCEL;
			}
		}
	}
	
	/**
	 * Returns false when the state is unchanged; any state but REQUEST_PAUSE wakes one thread
	 * waiting on downloadLock.
	 */
	private boolean doChangeRequestStatus(RequestStatusEnum status) {
		synchronized (downloadLock) {
			boolean flag = true;
			if(status == downloadStatus){
				flag = false;
				AppLogger.e("改变当前请求状态失败,传入的状态与当前请求状态相同.");
			} else {
				downloadStatus = status;
				AppLogger.i("改变下载文件前的下载状态downloadStatus="+downloadStatus+";下载id:"+messageId);
				if(downloadStatus != RequestStatusEnum.REQUEST_PAUSE){
					downloadLock.notify(); 
				}
			}
			return flag;
		}
	}

}
