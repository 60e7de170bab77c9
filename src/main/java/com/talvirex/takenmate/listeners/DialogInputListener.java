package com.talvirex.takenmate.listeners;

import android.content.DialogInterface;

/**
 * Receives the text entered in an input dialog.
 */
public interface DialogInputListener {

    public void onInput(DialogInterface dialog, String input);
}
