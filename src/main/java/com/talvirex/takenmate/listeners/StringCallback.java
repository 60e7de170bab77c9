package com.talvirex.takenmate.listeners;

/**
 * Reports a single string result, such as the item chosen in a list dialog.
 */
public interface StringCallback {

    public void onResult(String result);
}
