package com.talvirex.takenmate.listeners;

import android.widget.CompoundButton;

/**
 * A checked state change of a list row, with the row's position.
 */
public interface CheckedChangeListener {

    public void onCheckedChanged(CompoundButton button, boolean isChecked, int position);
}
