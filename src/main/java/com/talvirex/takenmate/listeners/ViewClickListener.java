package com.talvirex.takenmate.listeners;

import android.view.View;

/**
 * Taps and long presses on a single view.
 */
public interface ViewClickListener {

    public void onViewTap(View view);
    public void onViewLongPress(View view);
}
