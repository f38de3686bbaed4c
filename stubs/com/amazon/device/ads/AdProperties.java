/*
 * Stand-in for the Amazon Mobile Ads loaded-ad properties (com.amazon.device.ads.AdProperties).
 */
package com.amazon.device.ads;

public class AdProperties
{
}
