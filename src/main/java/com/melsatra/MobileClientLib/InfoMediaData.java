package com.melsatra.MobileClientLib;

/**
 * One decoded media frame from a device (IMobViewSink.OnVideoData / OnAudioData): for video, the
 * picture's size and its ARGB pixels row by row.
 */
public class InfoMediaData
{
    public int             nWidth             ;            ///< 宽
    public int             nHeight            ;            ///< 高
    public int[]           pData              ;            ///< 数据

    public InfoMediaData(int iWidth, int iHeight, int[] data)
    {
        this.nWidth = iWidth;
        this.nHeight = iHeight;
        this.pData = data;
    }
}
