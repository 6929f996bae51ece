/*
 * Stand-in for the Smaato interstitial (ad service, not rebuilt here): it never has an ad, so a
 * load always ends in onFailedToLoadAd and show does nothing.
 */
package com.smaato.soma.interstitial;

import android.content.Context;

public class Interstitial {
	private final AdSettings mAdSettings = new AdSettings();
	private InterstitialAdListener mListener;

	public static class AdSettings {
		public void setPublisherId(long publisherId) {
		}

		public void setAdspaceId(long adspaceId) {
		}
	}

	public Interstitial(Context context) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public AdSettings getAdSettings() {
		return mAdSettings;
	}

	public void asyncLoadNewBanner() {
		if (mListener != null) {
			mListener.onFailedToLoadAd();
		}
	}

	public void show() {
	}
}
