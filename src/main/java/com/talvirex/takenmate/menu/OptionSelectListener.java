/*
 * Callback that receives the chosen menu row's position and text.
 */
package com.talvirex.takenmate.menu;

public interface OptionSelectListener {
    public void onOptionSelected(int pos, String text);
}
