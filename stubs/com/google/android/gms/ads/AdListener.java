/*
 * Stand-in for the Google Mobile Ads listener (ad service, not rebuilt here). The stand-in
 * interstitial never loads an ad, so onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
