/*
 * Stand-in for the Amazon Mobile Ads targeting options (com.amazon.device.ads.AdTargetingOptions);
 * the defaults only.
 */
package com.amazon.device.ads;

public class AdTargetingOptions
{
}
