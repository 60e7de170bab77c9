/*
 * Serializable, mutable holder for one user's profile data, with plain getters and setters and no
 * validation. It holds names and ids, tags, location, birthday, bio, a list of KeyValue records, a
 * message, a TokenPair2 settings object, avatar and image URLs, a token, and verified and
 * token-expired flags.
 */
package com.talvirex.takenmate.modules;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if the runtime List objects and every KeyValue
 * and TokenPair2 reached through the fields are serializable too. No serialVersionUID is declared,
 * so the runtime derives one from the class shape, and adding or removing fields stops older
 * serialized data from being read back.
 */
public class UserProfile implements Serializable {

    String nickname;
    String fbId;
    String fbName;
    List<String> tags;
    String location;
    String birthday;
    String bio;
    List<KeyValue> records;
    String message;
    TokenPair2 settings;
    String avatarUrl;
    boolean verified;

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public UserProfile() {}

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getFbName() {
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this profile.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * birthday, records, message and settings have only getters here, so they can be assigned only
     * through the package-private fields, from code in the same package.
     */
    public String getBirthday() {
        return birthday;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public List<KeyValue> getRecords() {
        return records;
    }

    public String getMessage() {
        return message;
    }

    public TokenPair2 getSettings() {
        return settings;
    }

    String token;
    String imageUrl;
    boolean tokenExpired;

    public void setToken(String token) {
        this.token = token;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isTokenExpired() {
        return tokenExpired;
    }

    public void setTokenExpired(boolean tokenExpired) {
        this.tokenExpired = tokenExpired;
    }
}
