/*
 * Stand-in for the MdotM ad request (com.mdotm.android.model.MdotMAdRequest).
 */
package com.mdotm.android.model;

/**
 * Holds the request's settings; caching and refresh interval have no getters here and appear only
 * in toString.
 */
public class MdotMAdRequest
{
	private String m_appKey;
	private String m_adSize = "320x50";
	private boolean m_enableCaching;
	private int m_adRefreshInterval;

	public void setAppKey( String appKey )
	{
		m_appKey = appKey;
	}

	public String getAppKey()
	{
		return m_appKey;
	}

	public void setAdSize( String adSize )
	{
		m_adSize = adSize;
	}

	public String getAdSize()
	{
		return m_adSize;
	}

	public void setEnableCaching( boolean enableCaching )
	{
		m_enableCaching = enableCaching;
	}

	public void setAdRefreshInterval( int seconds )
	{
		m_adRefreshInterval = seconds;
	}

	@Override
	public String toString()
	{
		return "appKey=" + m_appKey + " size=" + m_adSize + " caching=" + m_enableCaching + " refresh=" + m_adRefreshInterval;
	}
}
