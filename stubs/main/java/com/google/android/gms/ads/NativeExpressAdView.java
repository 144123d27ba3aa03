// Stand-in for the ad service's native ad (com.google.android.gms.ads): a plain grey box of the given
// size marked "Ad" that fetches nothing; loadAd() reports it loaded on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {

    private String adUnitId;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.width * density));
        setMinimumHeight(Math.round(adSize.height * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
