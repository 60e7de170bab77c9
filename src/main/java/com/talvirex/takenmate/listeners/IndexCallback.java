package com.talvirex.takenmate.listeners;

/**
 * Reports the position picked in a list dialog.
 */
public interface IndexCallback {

    public void onIndexSelected(int index);
}
