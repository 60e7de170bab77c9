package com.talvirex.takenmate.widget;

import android.content.Context;

/**
 * The support LinearLayoutManager, vertical by default; callers set the orientation.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
