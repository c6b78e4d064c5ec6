package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * STAND-IN for Baidu push's PushManager (the Baidu SDK is not on Maven Central): keeps the tags
 * this phone is registered under, in memory, instead of sending them to the push service.
 */
public class PushManager
{
	private static final LinkedHashSet<String> tags = new LinkedHashSet<String>();

	public static void setTags(Context context, List<String> list)
	{
		tags.addAll(list);
	}

	public static void delTags(Context context, List<String> list)
	{
		tags.removeAll(list);
	}

	/** The tags set now. */
	public static List<String> listTags(Context context)
	{
		return new ArrayList<String>(tags);
	}
}
