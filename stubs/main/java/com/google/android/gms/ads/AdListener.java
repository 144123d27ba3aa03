// Stand-in for the ad service's listener (com.google.android.gms.ads): fetches nothing.
package com.google.android.gms.ads;

/** Told when an ad is ready ({@link #onAdLoaded()}) or could not be had. */
public abstract class AdListener {

    /** The ad is loaded. */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
