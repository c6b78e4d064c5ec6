package com.melsatra.MobileClientLib;

/**
 * Plain data for the live status of one device (IMobUserSink.OnDeviceStatusList). The app reads none of its fields.
 */
public class InfoDeviceStatus
{
}
