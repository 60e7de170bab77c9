package com.talvirex.takenmate.modules;

import java.util.List;

public class MediaGroup {

    String date;
    String postUrl;
    String info;
    String title;
    String blogTitle;
    String blogAvatar;
    String type;
    List<NetworkMediaModel> media;

    public MediaGroup() {}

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBlogTitle() {
        return blogTitle;
    }

    public void setBlogTitle(String blogTitle) {
        this.blogTitle = blogTitle;
    }

    public String getBlogAvatar() {
        return blogAvatar;
    }

    public void setBlogAvatar(String blogAvatar) {
        this.blogAvatar = blogAvatar;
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
