package com.melsatra.MobileClientLib;

/**
 * Plain data for one end of a device connection (IMobViewSink.OnConnectInfo). The app reads none of its fields.
 */
public class InfoDeviceConnect
{
}
