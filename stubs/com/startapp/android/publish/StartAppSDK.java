/*
 * Stand-in for the StartApp SDK set-up (ad service, not rebuilt here): nothing to initialise.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
