/*
 * Stand-in for com.google.android.flexbox.AlignItems (Flexbox 1.0.0), which is not served here. It
 * is not the real library; the values are the real ones.
 */
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AlignItems {

    int FLEX_START = 0;

    int FLEX_END = 1;

    int CENTER = 2;

    int BASELINE = 3;

    int STRETCH = 4;
}
