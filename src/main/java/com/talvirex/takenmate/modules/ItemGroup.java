package com.talvirex.takenmate.modules;

import java.util.List;

public class ItemGroup {

    String avatarUrl;
    List<Section> notes;
    List<MediaGroup> likedPosts;
    List<KeyValueHint> followingBlogs;
    boolean tokenExpired;

    public ItemGroup() {}

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public List<Section> getNotes() {
        return notes;
    }

    public void setNotes(List<Section> notes) {
        this.notes = notes;
    }

    public List<MediaGroup> getLikedPosts() {
        return likedPosts;
    }

    public void setLikedPosts(List<MediaGroup> likedPosts) {
        this.likedPosts = likedPosts;
    }

    public List<KeyValueHint> getFollowingBlogs() {
        return followingBlogs;
    }

    public void setFollowingBlogs(List<KeyValueHint> followingBlogs) {
        this.followingBlogs = followingBlogs;
    }

    public boolean isTokenExpired() {
        return tokenExpired;
    }

    public void setTokenExpired(boolean tokenExpired) {
        this.tokenExpired = tokenExpired;
    }
}
