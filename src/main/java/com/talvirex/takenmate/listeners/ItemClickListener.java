package com.talvirex.takenmate.listeners;

import android.view.View;

/**
 * Taps and long presses on a list row, with the row's adapter position.
 */
public interface ItemClickListener {

    public void onItemClick(View view, int position);
    public void onItemLongClick(View view, int position);
}
