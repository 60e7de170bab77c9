/*
 * Stand-in for com.google.android.flexbox.FlexDirection (Flexbox 1.0.0), which is not served
 * here. It is not the real library; it has only the value the app uses, with its real number.
 */
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FlexDirection {

    int ROW = 0;
}
