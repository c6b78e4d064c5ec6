/*
 * Streams an HTTP response body into a file and reports progress and outcome to a
 * DownloadListeningInterface, while another thread may pause, resume or cancel the transfer.
 * sendResponseMessage drives the work through readResponseData, which unwraps gzip or deflate, and
 * saveDownloadFile, which checks downloadStatus before each chunk. Callers of setRequestStatus or
 * clean change that shared status under downloadLock and notify the lock to wake a paused loop. A
 * cancel deletes the target file.
 */
package com.dallalin.microbutler.net.http;

import android.os.Environment;

import com.dallalin.microbutler.net.http.responseListener.DownloadListeningInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.conn.ConnectTimeoutException;

public class DownloadHttpResponseHandler implements HttpResponseHandlerBase {
	private DownloadListeningInterface downloadListening;
	private String mSavePath; //保存路径
	private String fileName; //文件名字
	/**
	 * The lock is a String that sendResponseMessage replaces with the message id, so a wait and a
	 * notify pair up only when both run after that assignment.
	 */
	private String downloadLock = "";
	private int messageId;
	private int downloadStatus; //下载状态
	private final static int BYTE_SIZE = 2046;
	
	public DownloadHttpResponseHandler(String mSavePath, String fileName, DownloadListeningInterface downloadListening) {
		this.mSavePath = mSavePath;
		this.fileName = fileName;
		this.downloadListening = downloadListening;
	}
	
	@Override
	public void startSendMessage() {
		downloadStatus = SHOW_REQUEST; //准备下载
		AppLogger.v("下载现在开始................");
	}
	
	@Override
	public boolean sendResponseMessage(HttpURLConnection urlConnection, Request request) { //这里处理返回结果
		boolean msg_sccess = true;
		messageId = request.getMessageId();
		downloadLock = String.valueOf(messageId);
		if(urlConnection != null && request != null) {
			int responseCode = 0;
			try {
				// 开始连接
				readProgressMessage(0, 0, request.getMessageId());
				responseCode = urlConnection.getResponseCode(); //打开网络并接收网络数据
				// 获取数据及保存数据
				boolean isFinish = readResponseData(urlConnection, request.getMessageId());
				// 完成
				if (isFinish) {
					responseListening(OK, null, request.getMessageId(), "完成");
				} else {
					// isFinish is false for any final status other than REQUEST_FINISH. A body
					// that ended short, or a write error swallowed in saveDownloadFile, is
					// therefore also reported as USER_CANCEL.
					responseListening(USER_CANCEL, null, request.getMessageId(), "用户取消了请求");
					msg_sccess = false;
				}
			} catch (ConnectTimeoutException e) {
				// ConnectTimeoutException and SocketTimeoutException both extend IOException, so
				// these specific catches must stay above the general one to be reached.
				msg_sccess = false;
				e.printStackTrace();
				responseListening(CONNECT_TIME_OUT, null, request.getMessageId(), "请求超时"); 
			} catch (SocketTimeoutException e) {
				msg_sccess = false;
				e.printStackTrace();
				responseListening(READ_TIME_OUT, null, request.getMessageId(), "服务器响应超时"); 
			} catch (SecurityException e) {
				msg_sccess = false;
				e.printStackTrace();
				responseListening(SECURITY, null, request.getMessageId(), "安全错误"); 
			} catch (FileNotFoundException e) {
				msg_sccess = false;
				e.printStackTrace();
				responseListening(FILE_NOT_FOUND_EXCEPTION, null, request.getMessageId(), "您访问的文件不存在"); 
			} catch (ProtocolException e) {
				msg_sccess = false;
				e.printStackTrace();
				responseListening(PROTOCOL_EXCEPTION, null, request.getMessageId(), "不支持的请求方式"); 
			} catch (SocketException e) {
				msg_sccess = false;
				e.printStackTrace();
				responseListening(CONNECT_ERROR, null, request.getMessageId(), "连接错误");
			} catch (IOException e) {
				// A 503 whose body read throws lands in SERVER_ERROR. If getResponseCode itself
				// threw, responseCode is still 0 and UNKNOW_HTTP_ERROR is sent.
				msg_sccess = false;
				e.printStackTrace();
				if(responseCode >= 400 && responseCode < 500) {
					responseListening(READ_ERROR, null, request.getMessageId(), "请求错误");
				}else if(responseCode >= 500 && responseCode < 600) {
					responseListening(SERVER_ERROR, null, request.getMessageId(), "服务器端异常");
				}else {
					responseListening(UNKNOW_HTTP_ERROR, null, request.getMessageId(), "未知错误"); 
				}
			} 
		}else {
			msg_sccess = false;
		}
		return msg_sccess;
	}
	
	@Override
	public void sendProgressMessage(int bytesWritten, int bytesTotal, int messageId) {
		
	}
	
	@Override
	public void readProgressMessage(int bytesWritten, int bytesTotal, int messageId) { //通知下载进度
		if(downloadListening != null) {
			// The current downloadStatus travels with every progress call, so listeners read state
			// changes from the same callback as byte counts.
			downloadListening.downloadProgress(bytesWritten, bytesTotal, downloadStatus, messageId);
		}
	}
	
	@Override
	public void responseListening(int status, byte[] responseByteData, int reqid, String message) {
		AppLogger.e("下载文件報文"+ reqid +"返回数据:null" + "返回状态" + status + message );
		// Every non-OK outcome, USER_CANCEL included, sets REQUEST_FAILURE and pushes one 0-of-0
		// progress call so the listener sees it. On OK the status stays REQUEST_FINISH from the
		// save loop.
		if(status != OK) {
			downloadStatus = REQUEST_FAILURE; //下载异常
			
			readProgressMessage(0, 0, reqid); 
		}
	}
	
	@Override
	public void sendFinishMessage() {
		AppLogger.v("下载结束................");
	}
	
	@Override
	public void setRequestStatus(int requestStatus) {
		doChangeRequestStatus(requestStatus);
	}
	
	@Override
	public void clean() {
		// A finished download keeps its file. Any other state, failure included, becomes a cancel,
		// which wakes a paused loop and deletes the partial file.
		if (downloadStatus != REQUEST_FINISH) { //未下载完成则按取消处理
			doChangeRequestStatus(CANCEL_REQUEST);
		}
	}
	
	/**
     * @brief 检查手机上是否安装了SD卡，且可读写
     * @return 
     */

    private boolean isExternalStorageMounted() {
       boolean mass_storage = Environment.getExternalStorageDirectory().canRead();
       boolean read_only = Environment.getExternalStorageState().equals("mounted_ro");
       boolean not_mount = Environment.getExternalStorageState().equals("unmounted");
       if (mass_storage && !read_only && !not_mount) {
             return true;
       }
       return false;
    }
    
    /** 
     * @param sPath 要删除的文件路径名 
     * @return 是否删除成功
     */  
    public boolean deleteFile(String sPath, String name) { 
		boolean deleteFile = false;
		File file = new File(sPath, name);
		// 文件存在则进行删除
		if (file != null && file.exists()) {
			deleteFile = file.delete();
			AppLogger.i("删除下载文件。。。。。");
		} else {
			deleteFile = false;
			AppLogger.i("删除下载文件失败。。。。。");
		}
		return deleteFile;
	}   
    
    /**
     * 创建文件
     * @param path 文件路径
     * @param name 文件名
     * @return
     */
	private File createFile(String path, String name) {
		File outputFile = new File(path,name);
		// An existing file is returned as is, and FileOutputStream then truncates it, so an
		// earlier copy is overwritten from the start.
		if (!outputFile.exists()){
			File parent = outputFile.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			try {
				outputFile.createNewFile();
			} catch (IOException e) {
				AppLogger.d(e.getMessage());
				outputFile = null;
			}
		}
		return outputFile;
	}
	
    /**
     * 执行数据读取及保存。
     * 
     * @param messageId
     * @param urlConnection
     * @throws IOException
     */
    private boolean readResponseData(HttpURLConnection urlConnection, int messageId) throws IOException {
    	boolean is_finish = false;
    	InputStream is =  urlConnection.getInputStream();
    	// 根据GZIP进行数据还原
		int contentLength = urlConnection.getContentLength();
		String content_encode = urlConnection.getContentEncoding();
		if (content_encode != null && !"".equals(content_encode)) {
			// Only the exact encodings "gzip" and "deflate" are unpacked. Others are read as sent.
			if (content_encode.equals("gzip")) {
				is = new GZIPInputStream(is);
			} else if (content_encode.equals("deflate")) {
				is = new InflaterInputStream(is);
			}
		}   
		
		if(is != null) {
			downloadStatus = REQUEST; //下载中
			// REQUEST is set first because the save loop writes only while the status is REQUEST.
			// A pause that arrived before this point is overwritten.
			downloadStatus = saveDownloadFile(is, contentLength, messageId);
			// This last 0-of-0 progress call carries the end status, e.g. REQUEST_FINISH or
			// CANCEL_REQUEST.
			readProgressMessage(0, 0, messageId);
			if(is != null) is.close();
			if (downloadStatus == REQUEST_FINISH) {
				is_finish = true;
			}
		}
		return is_finish;
    }
    
    /**
	 * 保存下载文件。
	 * 
	 * @param is
	 * @param bytetotal
	 * @param messageId
	 */
	private int saveDownloadFile(InputStream is, int bytetotal, int messageId) {	
		int downloadSize = 0;
		int byteread = 0; //每次读取的字节长度
		FileOutputStream out = null;
		byte[] buffer = null;
		try { 
			File outputFile = createFile(mSavePath, fileName);
			if (outputFile == null) {
				throw new FileNotFoundException(fileName);
			}
			out = new FileOutputStream(outputFile); 
			buffer = new byte[BYTE_SIZE];
			// Worked case: a 5000-byte plain body read through the 2046-byte buffer reaches 2046,
			// then 4092, then 5000, and finishes on the third chunk.
			while ((byteread = is.read(buffer)) != -1) { //把流装在到byte数组中
				// 处理下载动作
				syncRequestStatus(downloadStatus);
				if(downloadStatus == CANCEL_REQUEST) { //用户取消
					AppLogger.i("删除下载文件前的下载状态downloadStatus=" + downloadStatus + "下载id：" + messageId);
					break;
				}
				// A chunk read under any other status, such as SHOW_REQUEST, is dropped rather
				// than written.
				if(downloadStatus == REQUEST) {
					out.write(buffer, 0, byteread); //把数组写到本地
					downloadSize = downloadSize + byteread;
					readProgressMessage(downloadSize, bytetotal, messageId);
					// GZIPInputStream extends InflaterInputStream, so this test skips the length
					// check for both gzip and deflate bodies, whose decoded size can exceed
					// contentLength.
					if(bytetotal > 0 && downloadSize >= bytetotal && !(is instanceof InflaterInputStream)) {
						downloadStatus = REQUEST_FINISH; //下载完成
						break;
					}
				}
			} 
			// End of stream completes a body of unknown or compressed length, not a short plain one.
			if (byteread == -1 && downloadStatus == REQUEST && (bytetotal <= 0 || is instanceof InflaterInputStream)) {
				downloadStatus = REQUEST_FINISH; //下载完成
			}
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
			downloadStatus = REQUEST_FAILURE;
		} catch (IOException e) { 
			e.printStackTrace(); 
			downloadStatus = REQUEST_FAILURE;
		} 
		if (out != null) {
			try {
				out.flush();
				out.close(); 
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return downloadStatus;
	}
	
	/**
	 * 执行控制下载文件线程。
	 * 
	 * @param status
	 */
	private void syncRequestStatus(int status) {
		synchronized (downloadLock) { 
			// There is a single wait: after any notify the loop continues with whatever status
			// doChangeRequestStatus set.
			if(downloadStatus == PAUSE_REQUEST) { // 当下载状态为暂停时,暂停下载
				try {
					downloadLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					downloadStatus = CANCEL_REQUEST;
				} 
			} else if(downloadStatus == CANCEL_REQUEST) {
				deleteFile(mSavePath, fileName); //取消下载就删除文件
			}
		}
	}
	
	private void doChangeRequestStatus(int status) {
		synchronized (downloadLock) { 
			downloadStatus = status;
			AppLogger.i("改变下载文件前的下载状态downloadStatus=" + downloadStatus + "下载id：" + messageId);
			// Any state but 104 wakes a paused transfer.
			if(downloadStatus != PAUSE_REQUEST) { //继续下载或取消
				downloadLock.notify();
			}
			if(downloadStatus == CANCEL_REQUEST) {
				deleteFile(mSavePath, fileName); //取消下载就删除文件
			}
		}
	}
}
