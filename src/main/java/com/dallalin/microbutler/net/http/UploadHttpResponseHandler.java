/*
 * Uploads a local file over an HttpURLConnection and hands the server's reply to an
 * UploadListeningInterface. sendResponseMessage drives each request: it writes the request's own
 * bytes and then the file's bytes, reading the file in chunks and reporting progress after each
 * chunk. It then reads the response code and body, decompressing gzip or deflate, and reports a
 * status to the listener. Each exception type is mapped to its own status. clean() sets a cancel
 * flag that the body reader checks on every byte, and it drops the listener. uploadStatus is set
 * by startSendMessage, replaced on failure, and passed along with every progress callback.
 */
package com.dallalin.microbutler.net.http;

import com.dallalin.microbutler.net.http.responseListener.UploadListeningInterface;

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
 * 上传文件的Http响应处理
 */
public class UploadHttpResponseHandler implements HttpResponseHandlerBase {
	/**
	 * 上传的文件
	 */
	private String uploadFile;

	/**
	 * 响应监听类
	 */
	private volatile UploadListeningInterface listening;

	/**
	 * 上传状态,开始发送时为101,请求失败时为105
	 */
	private int uploadStatus;

	/**
	 * 有这个标志的时候取消返回的数据
	 */
	private volatile boolean isCancel;

	/**
	 * 
	 * @param upFile
	 *            要上传的文件
	 * @param responseListening
	 *            响应监听
	 */
	public UploadHttpResponseHandler(String upFile, UploadListeningInterface responseListening) {
		uploadFile = upFile;
		listening = responseListening;
		isCancel = false;
	}

	@Override
	public void startSendMessage() {
		// This value goes out with every progress callback until responseListening replaces it
		// after a failure.
		uploadStatus = SHOW_REQUEST;
	}

	@Override
	public boolean sendResponseMessage(HttpURLConnection urlConnection, Request request) {
		// With a null argument the listener is not notified at all.
		if (urlConnection == null || request == null) {
			return false;
		}
		boolean flag = false;
		// This stays 0 when the failure comes before getResponseCode returns, for example while
		// writing the file, so the IOException branch then reports an unknown error.
		int responseCode = 0;
		// The catch order matters because the file, protocol and socket exceptions are all
		// IOException subclasses and must be caught before the final IOException branch.
		try {
			// The body is written first, because once getResponseCode has run the connection no
			// longer accepts a request body.
			sendhttpRequest(urlConnection, request);
			responseCode = urlConnection.getResponseCode();
			byte[] data = readResponseData(urlConnection);
			responseListening(OK, data, request.getMessageId(), "完成");
			// The result is true only when the whole write-and-read path finished without an
			// exception.
			flag = true;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			responseListening(CONNECT_TIME_OUT, null, request.getMessageId(), "连接超时");
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			responseListening(READ_TIME_OUT, null, request.getMessageId(), "服务器响应超时");
		} catch (SecurityException e) {
			e.printStackTrace();
			responseListening(SECURITY, null, request.getMessageId(), "安全错误");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// HttpURLConnection.getInputStream also throws FileNotFoundException for a 404 or 410
			// reply, so those replies reach this branch.
			responseListening(FILE_NOT_FOUND_EXCEPTION, null, request.getMessageId(), "您访问的文件不存在");
		} catch (ProtocolException e) {
			e.printStackTrace();
			responseListening(PROTOCOL_EXCEPTION, null, request.getMessageId(), "不支持的请求方式");
		} catch (SocketException e) {
			e.printStackTrace();
			responseListening(CONNECT_ERROR, null, request.getMessageId(), "连接错误");
		} catch (IOException e) {
			e.printStackTrace();
			// For example, 400 gives READ_ERROR, 503 gives SERVER_ERROR, and 0, when no code was
			// read, gives the unknown error.
			if (responseCode >= 400 && responseCode < 500) {
				responseListening(READ_ERROR, null, request.getMessageId(), "请求错误");
			} else if (responseCode >= 500 && responseCode < 600) {
				responseListening(SERVER_ERROR, null, request.getMessageId(), "服务器端异常");
			} else {
				// 未知错误
				responseListening(UNKNOW_HTTP_ERROR, null, request.getMessageId(), "未知错误");
			}
		}
		return flag;
	}

	@Override
	public void sendProgressMessage(int process, int total, int messageId) {
		AppLogger.i("上传的总字节数:" + total + ";上传了" + process + "字节");
		// The volatile field is copied to a local so that a clean() call between the null check
		// and the callback cannot cause a NullPointerException.
		UploadListeningInterface currentListening = listening;
		if (currentListening != null) {
			currentListening.uploadProgress(process, total, uploadStatus, messageId);
		}
	}

	@Override
	public void readProgressMessage(int process, int total, int messageId) {

	}

	@Override
	public void responseListening(int status, byte[] content, int reqid, String msg) {
		if (status != OK) {
			// Later progress callbacks carry this failure status until startSendMessage sets the
			// status again.
			uploadStatus = REQUEST_FAILURE;
			readProgressMessage(0, 0, reqid);
		}
		// The text decoded here is used only for the log line; the listener still receives the raw
		// bytes, or null.
		String data = null;
		if (null != content) {
			if (content.length != 0) {
				try {
					data = new String(content, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		AppLogger.e("報文" + reqid + "返回数据:" + data + "返回状态" + status + msg);
		UploadListeningInterface currentListening = listening;
		if (currentListening != null) {
			currentListening.httpResponseListening(status, content, reqid, msg);
		}
	}

	@Override
	public void sendFinishMessage() {

	}

	@Override
	public void setRequestStatus(int status) {

	}

	@Override
	public void clean() {
		// readResponseData checks this flag on every byte, so a read in progress stops and returns
		// null data.
		isCancel = true;
		if (listening != null) {
			listening = null;
		}
	}

	/**
	 * 解析队列中的数据发送到服务器.
	 * 
	 * @param urlConnection
	 *            连接服务器的通道
	 * @param request
	 *            连接服务器的请求
	 * @throws IOException
	 *             写入数据出现异常
	 */
	private void sendhttpRequest(HttpURLConnection urlConnection, Request request) throws IOException {
		// Both streams are closed in finally even when writing the file throws.
		OutputStream outStream = urlConnection.getOutputStream();
		DataOutputStream out = new DataOutputStream(outStream);
		try {
			// The request's own bytes, when present, go ahead of the file content in the same
			// body.
			if (request.getSendByteData() != null && request.getSendByteData().length != 0) {
				out.write(request.getSendByteData());
				AppLogger.i("上传的文件的键" + new String(request.getSendByteData(), "UTF-8"));
			}
			uploadFileData(out, request.getMessageId());
			out.flush();
			outStream.flush();
		} finally {
			if (out != null) {
				out.close();
			}
			if (outStream != null) {
				outStream.close();
			}
		}

	}

	/**
	 * 辅助工具，上传文件
	 * 
	 * @param out
	 *            文件所使用的数据流
	 * @throws IOException
	 */
	private int uploadFileData(DataOutputStream out, int messageId) throws IOException {
		File file = new File(uploadFile);
		FileInputStream fis = null;
		try {
			// For a missing file nothing is written, a log entry is made and the send fails.
			if (file != null && file.exists()) {
				int buffer_size = 1024;
				byte[] buffer = new byte[buffer_size];
				fis = new FileInputStream(file);
				int process = 0;
				// Bytes are counted as actually read; for example, a 2500-byte file is read as
				// 1024, 1024 and 452 bytes, reported as 1024/2500, 2048/2500 and 2500/2500.
				int total = fis.available();
				while (true) {
					int ch = fis.read(buffer);
					if (ch == -1) {
						break;
					}
					out.write(buffer, 0, ch);
					process = process + ch;
					sendProgressMessage(process, total, messageId);
				}
			} else {
				AppLogger.e("上传失败,要上传的文件" + uploadFile + "不存在");
				// This exception is caught just below, logged again and rethrown, and
				// sendResponseMessage then reports FILE_NOT_FOUND_EXCEPTION.
				throw new FileNotFoundException(uploadFile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			AppLogger.e("上传失败,要上传的文件" + uploadFile + "不存在");
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			AppLogger.e("上传失败,要上传的文件" + uploadFile + "不存在");
			throw e;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// sendhttpRequest ignores this return value.
		return uploadStatus;
	}

	/**
	 * 
	 * 辅助工具，将二进制转换成16进制
	 */
	private String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer();
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF stops sign extension, so (byte)0xFF becomes "ff" instead of
			// "ffffffff"; a single digit is padded, so {0x0A, 0xFF} gives "0AFF".
			stmp = (Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs.append("0").append(stmp);
			else
				hs.append(stmp);
		}
		return hs.toString().toUpperCase();
	}

	/**
	 * 读取服务器返回回来的数据
	 * 
	 * @param urlConnection
	 *            连接服务器的通道
	 * @return 服务器返回的数据
	 * @throws IOException
	 *             读取数据出现异常
	 */
	private byte[] readResponseData(HttpURLConnection urlConnection) throws IOException {
		// This stays null when the read is cancelled, so the listener then gets OK with null
		// content.
		byte[] data = null;
		InputStream is = urlConnection.getInputStream();
		try {
			String content_encode = urlConnection.getContentEncoding();
			// Only an encoding of exactly "gzip" or "deflate" is decompressed; any other is read as is.
			if (null != content_encode && !"".equals(content_encode) && content_encode.equals("gzip")) {
				is = new GZIPInputStream(is);
			} else if ("deflate".equals(content_encode)) {
				is = new InflaterInputStream(is);
			}
			if (is != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int c;
				// The whole body is buffered in memory one byte at a time, and the cancel flag is
				// checked before each byte is kept.
				while ((c = is.read()) != -1) {
					if (isCancel) {
						break;
					} else {
						baos.write(c);
					}
				}
				if (!isCancel) {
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
			if (is != null) {
				is.close();
			}
		}
		return data;
	}
}
