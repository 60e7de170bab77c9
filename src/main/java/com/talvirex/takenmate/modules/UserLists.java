package com.talvirex.takenmate.modules;

import java.util.List;

public class UserLists {

    List<UserRecord> followers;
    List<UserRecord> following;

    public UserLists() {}

    public List<UserRecord> getFollowers() {
        return followers;
    }

    public void setFollowers(List<UserRecord> followers) {
        this.followers = followers;
    }

    public List<UserRecord> getFollowing() {
        return following;
    }

    public void setFollowing(List<UserRecord> following) {
        this.following = following;
    }
}
