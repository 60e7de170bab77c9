/*
 * Callback for a dialog being shown and for its confirmation with a result string and tag.
 */
package com.talvirex.takenmate.menu;

import android.app.Dialog;

public interface DialogActionListener {

    public void onDialogConfirmed(Dialog dialog, String resultString, String tag);
    public void onDialogShown(Dialog dialog);
}
