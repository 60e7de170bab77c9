package com.talvirex.takenmate.modules;

import java.util.List;

public class MediaSubgroup {

    String date;
    String postUrl;
    String info;
    String type;
    List<NetworkMediaModel> media;

    public MediaSubgroup() {}

    public void setDate(String date) {
        this.date = date;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<NetworkMediaModel> getMedia() {
        return media;
    }

    public void setMedia(List<NetworkMediaModel> media) {
        this.media = media;
    }
}
