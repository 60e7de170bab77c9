package com.talvirex.takenmate.modules;

import java.util.List;

public class ItemDetails {

    String facebookId;
    String name;
    List<String> photos;
    int userPicsCount;
    boolean tokenExpired;
    String employerName;
    String created;
    String updated;
    String formattedBirthday;

    public ItemDetails() {}

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public void setUserPicsCount(int userPicsCount) {
        this.userPicsCount = userPicsCount;
    }

    public boolean isTokenExpired() {
        return tokenExpired;
    }

    public void setTokenExpired(boolean tokenExpired) {
        this.tokenExpired = tokenExpired;
    }

    public String getEmployerName() {
        return employerName;
    }

    public void setEmployerName(String employerName) {
        this.employerName = employerName;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public String getFormattedBirthday() {
        return formattedBirthday;
    }

    public void setFormattedBirthday(String formattedBirthday) {
        this.formattedBirthday = formattedBirthday;
    }
}
