/*
 * Stand-in for the MdotM ad event listener (com.mdotm.android.listener.MdotMAdEventListener).
 */
package com.mdotm.android.listener;

/**
 * Callbacks for banner and interstitial ad events; MdotMAdView here only ever calls the two
 * banner-load ones.
 */
public interface MdotMAdEventListener
{
	void onReceiveBannerAd();

	void onFailedToReceiveBannerAd();

	void onBannerAdClick();

	void onBannerDismissScreen();

	void onLeaveApplicationFromBanner();

	void onReceiveInterstitialAd();

	void onFailedToReceiveInterstitialAd();

	void willShowInterstitial();

	void didShowInterstitial();

	void onInterstitialAdClick();

	void onInterstitialDismiss();

	void onLeaveApplicationFromInterstitial();
}
