package com.talvirex.takenmate.modules;

import java.util.List;

public class Section {

    String summary;
    String title;
    String avatar;
    List<MediaSubgroup> posts;

    public Section() {}

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<MediaSubgroup> getPosts() {
        return posts;
    }

    public void setPosts(List<MediaSubgroup> posts) {
        this.posts = posts;
    }
}
