/*
 * Stand-in for the Google Mobile Ads request (ad service, not rebuilt here). It carries nothing:
 * the stand-in ad views never have an ad to request.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
