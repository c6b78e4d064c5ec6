package com.galrezo.gardenservice.util;

/**
 * 通用数据
 * 
 */
public class CommConstants {

    /**
     * 关闭 下载进度
     */
    public static final int CLOSE_PROGRESSDIALOG = 27;
    /**
     * 下载文件错误
     */
    public static final int DOWN_FILE_ERROR = 25;
    /**
     * 下载文件成功
     */
    public static final int DOWN_FILE_SUCCESS = 26;
    /**
     * 更新下载 进度
     */
    public static final int UPDATE_DOWNLOAD_PROGRESS = 28;
    /**
     * 开始下载
     */
    public static final int START_DOWNLOAD = 29;


}
