/*
 * Stand-in for com.google.android.gms.ads.AdRequest and its Builder (Google Mobile Ads SDK,
 * play-services-ads 17), which is not served here. It is not the real library: ads are not
 * rebuilt, so a request holds nothing and the test devices added to its builder are dropped.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
