package com.talvirex.takenmate.modules;

import java.io.Serializable;

public class TokenPair2 implements Serializable {

    String id;
    String name;

    public TokenPair2() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
