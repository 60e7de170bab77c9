package com.talvirex.takenmate.modules;

import java.io.Serializable;

public class TextItem implements Serializable {

    String id;
    String name;
    String imageUrl;

    public TextItem() {}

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

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
