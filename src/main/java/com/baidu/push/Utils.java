package com.baidu.push;

import java.util.ArrayList;
import java.util.List;

public class Utils
{
	/**
	 * The push tags written in one string, separated by commas: "12," and "12" both give [12].
	 */
	public static List<String> getTagsList(String originalText)
	{
		List<String> tags = new ArrayList<String>();
		if (originalText == null)
			return tags;
		for (String tag : originalText.split(",")) {
			tag = tag.trim();
			if (tag.length() > 0)
				tags.add(tag);
		}
		return tags;
	}
}
