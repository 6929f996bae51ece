/*
 * Stand-in for the StartApp ad (ad service, not rebuilt here): it never has an ad, so showing one
 * shows nothing and a back press is never taken by an ad.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public boolean showAd() {
		return false;
	}

	public void loadAd() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
