package com.talvirex.takenmate.listeners;

import android.content.DialogInterface;

/**
 * Positive and negative answers of a confirm dialog.
 */
public interface ConfirmListener {

    public void onConfirm(DialogInterface dialog);
    public void onCancel(DialogInterface dialog);
}
