package com.melsatra.MobileClientLib;

/**
 * Plain data for the details of a successful connection to a device (IMobViewSink.OnConnect). The app reads none of its fields.
 */
public class InfoDevConnectSucc
{
}
