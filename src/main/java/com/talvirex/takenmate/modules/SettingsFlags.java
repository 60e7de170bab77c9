package com.talvirex.takenmate.modules;

public class SettingsFlags {

    boolean facebookLinked;
    boolean facebookPrivate;
    boolean showNickname;
    boolean showFollowing;
    boolean showLocation;
    boolean tinderPrivate;
    boolean googleConnected;
    boolean googlePrivate;
    boolean showOnline;
    boolean showFollowers;
    boolean amazonLinked;
    boolean amazonPrivate;
    boolean coinbaseLinked;
    boolean coinbasePrivate;
    boolean showWebsite;
    boolean showRank;
    boolean redditLinked;
    boolean redditPrivate;
    boolean showAddress;
    boolean flickrPrivate;
    boolean showZip;
    boolean showFavorites;
    boolean spotifyLinked;
    boolean spotifyPrivate;
    boolean showFriends;
    boolean tumblrPrivate;
    boolean twitterLinked;
    boolean twitterPrivate;
    boolean showPhone;
    boolean pinterestPrivate;
    boolean showSchool;
    boolean googleTokenExpired;

    public SettingsFlags() {}

    public boolean isFacebookLinked() {
        return facebookLinked;
    }

    public void setFacebookLinked(boolean facebookLinked) {
        this.facebookLinked = facebookLinked;
    }

    public boolean isFacebookPrivate() {
        return facebookPrivate;
    }

    public void setFacebookPrivate(boolean facebookPrivate) {
        this.facebookPrivate = facebookPrivate;
    }

    public boolean isShowNickname() {
        return showNickname;
    }

    public void setShowNickname(boolean showNickname) {
        this.showNickname = showNickname;
    }

    public boolean isShowFollowing() {
        return showFollowing;
    }

    public void setShowFollowing(boolean showFollowing) {
        this.showFollowing = showFollowing;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    public boolean isTinderPrivate() {
        return tinderPrivate;
    }

    public void setTinderPrivate(boolean tinderPrivate) {
        this.tinderPrivate = tinderPrivate;
    }

    public boolean isGoogleConnected() {
        return googleConnected;
    }

    public void setGoogleConnected(boolean googleConnected) {
        this.googleConnected = googleConnected;
    }

    public boolean isGooglePrivate() {
        return googlePrivate;
    }

    public void setGooglePrivate(boolean googlePrivate) {
        this.googlePrivate = googlePrivate;
    }

    public boolean isShowOnline() {
        return showOnline;
    }

    public void setShowOnline(boolean showOnline) {
        this.showOnline = showOnline;
    }

    public boolean isShowFollowers() {
        return showFollowers;
    }

    public void setShowFollowers(boolean showFollowers) {
        this.showFollowers = showFollowers;
    }

    public boolean isAmazonLinked() {
        return amazonLinked;
    }

    public void setAmazonLinked(boolean amazonLinked) {
        this.amazonLinked = amazonLinked;
    }

    public boolean isAmazonPrivate() {
        return amazonPrivate;
    }

    public void setAmazonPrivate(boolean amazonPrivate) {
        this.amazonPrivate = amazonPrivate;
    }

    public boolean isCoinbaseLinked() {
        return coinbaseLinked;
    }

    public void setCoinbaseLinked(boolean coinbaseLinked) {
        this.coinbaseLinked = coinbaseLinked;
    }

    public boolean isCoinbasePrivate() {
        return coinbasePrivate;
    }

    public void setCoinbasePrivate(boolean coinbasePrivate) {
        this.coinbasePrivate = coinbasePrivate;
    }

    public boolean isShowWebsite() {
        return showWebsite;
    }

    public void setShowWebsite(boolean showWebsite) {
        this.showWebsite = showWebsite;
    }

    public boolean isShowRank() {
        return showRank;
    }

    public void setShowRank(boolean showRank) {
        this.showRank = showRank;
    }

    public boolean isRedditLinked() {
        return redditLinked;
    }

    public void setRedditLinked(boolean redditLinked) {
        this.redditLinked = redditLinked;
    }

    public boolean isRedditPrivate() {
        return redditPrivate;
    }

    public void setRedditPrivate(boolean redditPrivate) {
        this.redditPrivate = redditPrivate;
    }

    public boolean isShowAddress() {
        return showAddress;
    }

    public void setShowAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    public boolean isFlickrPrivate() {
        return flickrPrivate;
    }

    public void setFlickrPrivate(boolean flickrPrivate) {
        this.flickrPrivate = flickrPrivate;
    }

    public boolean isShowZip() {
        return showZip;
    }

    public void setShowZip(boolean showZip) {
        this.showZip = showZip;
    }

    public boolean isShowFavorites() {
        return showFavorites;
    }

    public void setShowFavorites(boolean showFavorites) {
        this.showFavorites = showFavorites;
    }

    public boolean isSpotifyLinked() {
        return spotifyLinked;
    }

    public void setSpotifyLinked(boolean spotifyLinked) {
        this.spotifyLinked = spotifyLinked;
    }

    public boolean isSpotifyPrivate() {
        return spotifyPrivate;
    }

    public void setSpotifyPrivate(boolean spotifyPrivate) {
        this.spotifyPrivate = spotifyPrivate;
    }

    public boolean isShowFriends() {
        return showFriends;
    }

    public void setShowFriends(boolean showFriends) {
        this.showFriends = showFriends;
    }

    public boolean isTumblrPrivate() {
        return tumblrPrivate;
    }

    public void setTumblrPrivate(boolean tumblrPrivate) {
        this.tumblrPrivate = tumblrPrivate;
    }

    public boolean isTwitterLinked() {
        return twitterLinked;
    }

    public void setTwitterLinked(boolean twitterLinked) {
        this.twitterLinked = twitterLinked;
    }

    public boolean isTwitterPrivate() {
        return twitterPrivate;
    }

    public void setTwitterPrivate(boolean twitterPrivate) {
        this.twitterPrivate = twitterPrivate;
    }

    public boolean isShowPhone() {
        return showPhone;
    }

    public void setShowPhone(boolean showPhone) {
        this.showPhone = showPhone;
    }

    public void setPinterestPrivate(boolean pinterestPrivate) {
        this.pinterestPrivate = pinterestPrivate;
    }

    public boolean isShowSchool() {
        return showSchool;
    }

    public void setShowSchool(boolean showSchool) {
        this.showSchool = showSchool;
    }

    public void setGoogleTokenExpired(boolean googleTokenExpired) {
        this.googleTokenExpired = googleTokenExpired;
    }
}
