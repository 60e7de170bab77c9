package com.talvirex.takenmate.modules;

import java.util.List;

public class TimedEntryList {

    List<TimestampedItem> items;

    public TimedEntryList() {}

    public List<TimestampedItem> getItems() {
        return items;
    }

    public void setItems(List<TimestampedItem> items) {
        this.items = items;
    }
}
