package com.alnoza.data;

/**
 * States of the intercom screens.
 */
public class MessageState
{
	/** Where the video being played comes from: PLATFORM, through the intercom cloud. */
	public enum PlayType
	{
		PLATFORM
	}
}
