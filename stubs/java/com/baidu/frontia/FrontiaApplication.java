package com.baidu.frontia;

import android.app.Application;

/**
 * STAND-IN for Baidu Frontia's Application base class (the Baidu SDK is not on Maven Central): a
 * plain Application.
 */
public class FrontiaApplication extends Application
{
	public FrontiaApplication()
	{
		super();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
