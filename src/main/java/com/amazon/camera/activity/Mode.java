/*
 * Lists the capture modes, each with a fixed string that toString returns; VIDEO_LENTICULAR's
 * string has no underscore.
 */
package com.amazon.camera.activity;

public enum Mode
{
	CAMERA("CAMERA"),
	PANORAMA("PANORAMA"),
	VIDEO("VIDEO"),
    LENTICULAR("LENTICULAR"),
    VIDEO_LENTICULAR("VIDEOLENTICULAR"),
    UNIFIEDCAMERA("UNIFIEDCAMERA");

	private final String mName;

	private Mode(final String name)
    {
		mName = name;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
