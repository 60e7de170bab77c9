package com.talvirex.takenmate.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UserRecord implements Parcelable {

    int userType;
    String name;
    String country;
    String relationshipStatus;
    String score;
    boolean subscribed;
    String borderColor;
    int appScore;
    String token;
    String age;
    String email;
    String gender;
    String location;
    String profilePic;
    String logo;
    String description;
    String[] aka;
    List<ShopItem> items;
    boolean showMeTakenmate;
    boolean active;
    boolean premium;
    boolean hasCrimeInfo;
    boolean online;
    boolean minor;
    boolean canUpdate;
    String legitId;
    String category;
    String cover;
    String contactNumber;
    String shareProfileLink;
    String primaryEmail;
    String primaryWebsite;
    String about;
    String cityState;
    String[] userPics;
    List<KeyValue> likes;
    ArrayList<SessionInfo> charities;
    FeatureFlags settings;

    public UserRecord() {}

    public boolean hasProfile() {
        return country != null && country.length() > 0;
    }

    public boolean hasImage() {
        return profilePic != null;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public int getAppScore() {
        return appScore;
    }

    public void setAppScore(int appScore) {
        this.appScore = appScore;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getAka() {
        return aka;
    }

    public void setAka(String[] aka) {
        this.aka = aka;
    }

    public List<ShopItem> getItems() {
        return items;
    }

    public void setItems(List<ShopItem> items) {
        this.items = items;
    }

    public boolean isShowMeTakenmate() {
        return showMeTakenmate;
    }

    public void setShowMeTakenmate(boolean showMeTakenmate) {
        this.showMeTakenmate = showMeTakenmate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean hasCrimeInfo() {
        return hasCrimeInfo;
    }

    public void setHasCrimeInfo(boolean hasCrimeInfo) {
        this.hasCrimeInfo = hasCrimeInfo;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isMinor() {
        return minor;
    }

    public void setMinor(boolean minor) {
        this.minor = minor;
    }

    public boolean canUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public void setLegitId(String legitId) {
        this.legitId = legitId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setShareProfileLink(String shareProfileLink) {
        this.shareProfileLink = shareProfileLink;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public void setPrimaryWebsite(String primaryWebsite) {
        this.primaryWebsite = primaryWebsite;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setCityState(String cityState) {
        this.cityState = cityState;
    }

    public void setUserPics(String[] userPics) {
        this.userPics = userPics;
    }

    public void setLikes(List<KeyValue> likes) {
        this.likes = likes;
    }

    public void setCharities(ArrayList<SessionInfo> charities) {
        this.charities = charities;
    }

    public void setSettings(FeatureFlags settings) {
        this.settings = settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<UserRecord> CREATOR = new Creator<UserRecord>() {
        @Override
        public UserRecord createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), UserRecord.class);
        }

        @Override
        public UserRecord[] newArray(int size) {
            return new UserRecord[size];
        }
    };
}
