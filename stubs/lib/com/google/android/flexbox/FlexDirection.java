/*
 * Stand-in for com.google.android.flexbox.FlexDirection (Flexbox 1.0.0), which is not served
 * here. It is not the real library; the values are the real ones.
 */
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FlexDirection {

    int ROW = 0;

    int ROW_REVERSE = 1;

    int COLUMN = 2;

    int COLUMN_REVERSE = 3;
}
