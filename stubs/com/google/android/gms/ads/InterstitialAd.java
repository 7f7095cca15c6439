/*
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt): a load makes it
 * loaded at once; show opens it through the listener, and it closes itself five seconds later,
 * as a user closing the ad would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

	/** How long a shown ad stays open. */
	public static final long OPEN_MILLIS = 5000;
	private AdListener listener = new AdListener() {
	};
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		listener.onAdOpened();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onAdClosed();
			}
		}, OPEN_MILLIS);
	}
}
