package com.talvirex.takenmate.modules;

import java.util.List;

public class MediaDetails {

    String token;
    boolean tokenExpired;
    String name;
    String thumbnail;
    String profilePicture;
    int views;
    int shares;
    int likes;
    List<NetworkMediaModel> mediaList;
    String cover;
    String description;

    public MediaDetails() {}

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isTokenExpired() {
        return tokenExpired;
    }

    public void setTokenExpired(boolean tokenExpired) {
        this.tokenExpired = tokenExpired;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public List<NetworkMediaModel> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<NetworkMediaModel> mediaList) {
        this.mediaList = mediaList;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
