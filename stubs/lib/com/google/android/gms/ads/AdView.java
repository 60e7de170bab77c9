/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, play-services-ads 17),
 * which is not served here. It is not the real library: ads are not rebuilt, so this is an empty
 * View that can sit in a layout; its listener is never called, and loading a request, pausing,
 * resuming and destroying do nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
