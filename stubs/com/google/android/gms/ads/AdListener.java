/* Stand-in for Google Mobile Ads' AdListener: there is no ad network here (see InterstitialAd). */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
