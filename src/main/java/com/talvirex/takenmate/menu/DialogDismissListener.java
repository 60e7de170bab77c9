/*
 * Callback that receives the dialog that was dismissed.
 */
package com.talvirex.takenmate.menu;

import android.app.Dialog;

public interface DialogDismissListener {

    public void onDialogDismissed(Dialog dialog);
}
