package com.talvirex.takenmate.modules;

public class FeatureFlags {

    boolean charityNotifications;
    boolean inAppSounds;
    boolean inAppVibrations;
    boolean justJoined;
    boolean messages;
    boolean profileUpdates;
    boolean searched;
    boolean showMeTakenmate;
    boolean campaign;
    boolean vouchNotification;
    boolean facebookPrivate;
    boolean instagramPrivate;
    boolean linkedInPrivate;
    boolean googlePrivate;
    boolean twitterPrivate;
    boolean tinderPrivate;
    boolean amazonPrivate;
    boolean coinbasePrivate;
    boolean yahooPrivate;
    boolean redditPrivate;
    boolean flickrPrivate;
    boolean meetupPrivate;
    boolean spotifyPrivate;
    boolean tumblrPrivate;

    public FeatureFlags() {}

    public boolean isCharityNotifications() {
        return charityNotifications;
    }

    public void setCharityNotifications(boolean charityNotifications) {
        this.charityNotifications = charityNotifications;
    }

    public boolean isInAppSounds() {
        return inAppSounds;
    }

    public void setInAppSounds(boolean inAppSounds) {
        this.inAppSounds = inAppSounds;
    }

    public boolean isInAppVibrations() {
        return inAppVibrations;
    }

    public void setInAppVibrations(boolean inAppVibrations) {
        this.inAppVibrations = inAppVibrations;
    }

    public boolean isJustJoined() {
        return justJoined;
    }

    public void setJustJoined(boolean justJoined) {
        this.justJoined = justJoined;
    }

    public boolean isMessages() {
        return messages;
    }

    public void setMessages(boolean messages) {
        this.messages = messages;
    }

    public boolean isProfileUpdates() {
        return profileUpdates;
    }

    public void setProfileUpdates(boolean profileUpdates) {
        this.profileUpdates = profileUpdates;
    }

    public boolean isSearched() {
        return searched;
    }

    public void setSearched(boolean searched) {
        this.searched = searched;
    }

    public boolean isShowMeTakenmate() {
        return showMeTakenmate;
    }

    public void setShowMeTakenmate(boolean showMeTakenmate) {
        this.showMeTakenmate = showMeTakenmate;
    }

    public boolean isCampaign() {
        return campaign;
    }

    public void setCampaign(boolean campaign) {
        this.campaign = campaign;
    }

    public boolean isVouchNotification() {
        return vouchNotification;
    }

    public void setVouchNotification(boolean vouchNotification) {
        this.vouchNotification = vouchNotification;
    }

    public boolean isFacebookPrivate() {
        return facebookPrivate;
    }

    public void setFacebookPrivate(boolean facebookPrivate) {
        this.facebookPrivate = facebookPrivate;
    }

    public boolean isInstagramPrivate() {
        return instagramPrivate;
    }

    public void setInstagramPrivate(boolean instagramPrivate) {
        this.instagramPrivate = instagramPrivate;
    }

    public boolean isLinkedInPrivate() {
        return linkedInPrivate;
    }

    public void setLinkedInPrivate(boolean linkedInPrivate) {
        this.linkedInPrivate = linkedInPrivate;
    }

    public boolean isGooglePrivate() {
        return googlePrivate;
    }

    public void setGooglePrivate(boolean googlePrivate) {
        this.googlePrivate = googlePrivate;
    }

    public boolean isTwitterPrivate() {
        return twitterPrivate;
    }

    public void setTwitterPrivate(boolean twitterPrivate) {
        this.twitterPrivate = twitterPrivate;
    }

    public boolean isTinderPrivate() {
        return tinderPrivate;
    }

    public void setTinderPrivate(boolean tinderPrivate) {
        this.tinderPrivate = tinderPrivate;
    }

    public boolean isAmazonPrivate() {
        return amazonPrivate;
    }

    public void setAmazonPrivate(boolean amazonPrivate) {
        this.amazonPrivate = amazonPrivate;
    }

    public boolean isCoinbasePrivate() {
        return coinbasePrivate;
    }

    public void setCoinbasePrivate(boolean coinbasePrivate) {
        this.coinbasePrivate = coinbasePrivate;
    }

    public boolean isYahooPrivate() {
        return yahooPrivate;
    }

    public void setYahooPrivate(boolean yahooPrivate) {
        this.yahooPrivate = yahooPrivate;
    }

    public boolean isRedditPrivate() {
        return redditPrivate;
    }

    public void setRedditPrivate(boolean redditPrivate) {
        this.redditPrivate = redditPrivate;
    }

    public boolean isFlickrPrivate() {
        return flickrPrivate;
    }

    public void setFlickrPrivate(boolean flickrPrivate) {
        this.flickrPrivate = flickrPrivate;
    }

    public boolean isMeetupPrivate() {
        return meetupPrivate;
    }

    public void setMeetupPrivate(boolean meetupPrivate) {
        this.meetupPrivate = meetupPrivate;
    }

    public boolean isSpotifyPrivate() {
        return spotifyPrivate;
    }

    public void setSpotifyPrivate(boolean spotifyPrivate) {
        this.spotifyPrivate = spotifyPrivate;
    }

    public boolean isTumblrPrivate() {
        return tumblrPrivate;
    }

    public void setTumblrPrivate(boolean tumblrPrivate) {
        this.tumblrPrivate = tumblrPrivate;
    }
}
