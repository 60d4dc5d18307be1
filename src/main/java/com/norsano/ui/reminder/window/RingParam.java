package com.norsano.ui.reminder.window;

/**
 * 手机铃声：标题和铃声 URI
 */
public class RingParam
{
	private String title;
	private String ringUri;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getRingUri()
	{
		return ringUri;
	}

	public void setRingUri(String ringUri)
	{
		this.ringUri = ringUri;
	}
}
