/*
 * Stand-in for com.google.android.flexbox.FlexWrap (Flexbox 1.0.0), which is not served here. It
 * is not the real library; the values are the real ones.
 */
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FlexWrap {

    int NOWRAP = 0;

    int WRAP = 1;

    int WRAP_REVERSE = 2;
}
