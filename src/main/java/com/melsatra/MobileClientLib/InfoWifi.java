package com.melsatra.MobileClientLib;

/**
 * Plain data for one Wi-Fi network a device reports (IMobSetupSink.OnWifiList). The app reads none of its fields.
 */
public class InfoWifi
{
}
