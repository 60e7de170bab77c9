package com.talvirex.takenmate.listeners;

import android.content.DialogInterface;

/**
 * Actions of a dialog: a plain action, or one that carries the text the dialog collected.
 */
public interface DialogActionListener {

    public void onAction(DialogInterface dialog);
    public void onActionWithText(DialogInterface dialog, String text);
}
