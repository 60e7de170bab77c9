/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK,
 * play-services-ads 17), which is not served here. It is not the real library: ads are not
 * rebuilt, and the app only builds one, so it holds nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }
}
