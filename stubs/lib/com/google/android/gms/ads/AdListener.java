/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, play-services-ads
 * 17), which is not served here. It is not the real library: ads are not rebuilt, so the stand-in
 * AdView never calls these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
