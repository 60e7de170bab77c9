package com.talvirex.takenmate.modules;

import java.util.List;

public class Request2 {

    String username;
    String bio;
    String fullName;
    String image;
    int pinCount;
    int followingCount;
    int followersCount;
    int boardCount;
    List<TokenPair> pinList;
    List<TokenPair> boardList;
    List<String> suggestedList;

    public Request2() {}

    public void setUsername(String username) {
        this.username = username;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPinCount(int pinCount) {
        this.pinCount = pinCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public void setBoardCount(int boardCount) {
        this.boardCount = boardCount;
    }

    public void setPinList(List<TokenPair> pinList) {
        this.pinList = pinList;
    }

    public void setBoardList(List<TokenPair> boardList) {
        this.boardList = boardList;
    }

    public void setSuggestedList(List<String> suggestedList) {
        this.suggestedList = suggestedList;
    }
}
