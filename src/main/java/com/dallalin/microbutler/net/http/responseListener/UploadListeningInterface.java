package com.dallalin.microbutler.net.http.responseListener;

/**
 * 响应监听接口
 */
public interface UploadListeningInterface {

	/**
	 * 发送进度返回消息
	 * 
	 * @param process
	 *            当前进度
	 * @param total
	 *            总进度
	 * @param responseCode
	 *            完成情况
	 * @param messageId
	 *            发送指令编号.
	 */
	public void uploadProgress(int process, int total, int responseCode, int messageId);

	/**
	 * 
	 * @param hasHttpStatus
	 *            连接服务器响应状态,1表示上传成功,2表示链接错误,3表示请求错误,4表示链接超时
	 *            5表示服务响应超时,6表示安全性错误,7表示未知错误,9服务器端异常,14表示本地文件不存在,15表示请求方式异常
	 * @param byteData
	 *            服务器响应报文
	 * @param reqid
	 *            发送指令编号
	 * @param msg
	 *            状态说明
	 */
	public void httpResponseListening(int hasHttpStatus, byte[] byteData, int reqid, String msg);
}
