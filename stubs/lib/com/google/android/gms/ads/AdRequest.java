/*
 * Stand-in for com.google.android.gms.ads.AdRequest and its Builder (Google Mobile Ads SDK,
 * play-services-ads 17), which is not served here. It is not the real library: ads are not
 * rebuilt, and a request only keeps the test devices added to its builder.
 */
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {

    private final Set<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableSet(new LinkedHashSet<>(builder.testDevices));
    }

    public static final class Builder {

        private final Set<String> testDevices = new LinkedHashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
