package com.dallalin.microbutler.net.http.responseListener;

/**
 * 下载进度监听接口
 */
public interface DownloadListeningInterface {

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
	public void downloadProgress(int process, int total, int responseCode, int messageId);
}
