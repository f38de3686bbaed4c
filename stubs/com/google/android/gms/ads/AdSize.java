/*
 * Stand-in for the Google Mobile Ads banner size (com.google.android.gms.ads.AdSize), in dp.
 */
package com.google.android.gms.ads;

public class AdSize
{
	public static final int FULL_WIDTH = -1;
	/** As wide as the screen, 50 dp high. */
	public static final AdSize SMART_BANNER = new AdSize( FULL_WIDTH, 50 );

	private final int m_width;
	private final int m_height;

	public AdSize( int width, int height )
	{
		m_width = width;
		m_height = height;
	}

	public int getWidth()
	{
		return m_width;
	}

	public int getHeight()
	{
		return m_height;
	}
}
