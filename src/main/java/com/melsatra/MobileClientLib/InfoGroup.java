package com.melsatra.MobileClientLib;

/**
 * Plain data for one device group of an account (IMobUserSink.OnGroupList). The app reads none of its fields.
 */
public class InfoGroup
{
}
