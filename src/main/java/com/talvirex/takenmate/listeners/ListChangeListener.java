package com.talvirex.takenmate.listeners;

import com.talvirex.takenmate.modules.MediaTrack;

/**
 * Row actions of a sectioned contact list. onItemMoved carries the section and the row inside it.
 */
public interface ListChangeListener {

    public void onItemAdded(MediaTrack track);
    public void onItemRemoved(MediaTrack track);
    public void onItemMoved(int section, int position);
}
