package com.talvirex.takenmate.modules;

import java.util.List;

public class MediaCollection {

    String createdAt;
    String text;
    List<NetworkMediaModel> media;

    public MediaCollection() {}

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<NetworkMediaModel> getMedia() {
        return media;
    }

    public void setMedia(List<NetworkMediaModel> media) {
        this.media = media;
    }
}
