package com.talvirex.takenmate.modules;

import java.io.Serializable;

public class KeyValue implements Serializable {

    String id;
    String value;

    public KeyValue() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
