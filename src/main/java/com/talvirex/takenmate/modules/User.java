package com.talvirex.takenmate.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class User implements Parcelable {

    String userId;
    String authToken;
    String fbToken;
    String legitId;
    String name;
    String firstName;
    String lastName;
    String email;
    String gender;
    String birthday;
    String age;
    String about;
    String albums;
    String education;
    List<String> schools;
    String interestedIn;
    String relationshipStatus;
    TokenPair2 location;
    TokenPair2 hometown;
    List<KeyValue> likes;
    ArrayList<String> works;
    String nickname;
    String promoCode;
    String profileUrl;
    String cityState;
    String mobileNumber;
    List<AccountInfo> sponsorCards;
    List<ShopItem> sponsorVouches;
    List<String> pictures;
    ArrayList<String> profilePhotos;
    SettingsFlags settingsFlags;
    ItemDetails facebookProfile;
    Article linkedInProfile;
    UserProfile userProfile;
    Link googleInfo;
    MediaDetails instagramProfile;
    Option2 amazonAccount;
    Notice coinbaseAccount;
    OrderDetail orderDetail;
    Bundle2 redditAccount;
    Event meetupProfile;
    ScreenData flickrProfile;
    ItemGroup tumblrInfo;
    LinkItem spotifyAccount;
    Request2 pinterestInfo;
    ProductInfo twitterProfile;
    ArrayList<SessionInfo> charities;
    int charityCount;
    int promocodeCount;
    int appScore;
    ConfigBundle commonThings;
    ArrayList<TextItem> legitFriends;
    int legitFriendsCount;
    ArrayList<TextItem> mutualFriends;
    int mutualFriendsCount;
    int vouchCount;
    boolean vouched;
    boolean selfVouched;
    boolean coupled;
    boolean online;
    boolean verified;
    boolean socialConnectRequired;
    boolean otpVerificationPending;
    boolean emailUnverified;
    boolean onboarded;
    boolean crimeReportDisabled;
    String promoterId;
    String campaignId;
    String campaignText;
    boolean minor;
    String appInfoApproved;
    String appInfoApprovedDate;
    String created;
    String updated;
    String promoterCreated;
    String profileColor;
    String referralAppFbId;
    String signedRequest;
    String version;

    public User() {}

    public boolean isPhoneMissing() {
        return mobileNumber == null || mobileNumber.trim().length() == 0;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getFbToken() {
        return fbToken;
    }

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }

    public String getLegitId() {
        return legitId;
    }

    public void setLegitId(String legitId) {
        this.legitId = legitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAlbums() {
        return albums;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public List<String> getSchools() {
        return schools;
    }

    public void setSchools(List<String> schools) {
        this.schools = schools;
    }

    public String getInterestedIn() {
        return interestedIn;
    }

    public void setInterestedIn(String interestedIn) {
        this.interestedIn = interestedIn;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public TokenPair2 getLocation() {
        return location;
    }

    public void setLocation(TokenPair2 location) {
        this.location = location;
    }

    public TokenPair2 getHometown() {
        return hometown;
    }

    public void setHometown(TokenPair2 hometown) {
        this.hometown = hometown;
    }

    public List<KeyValue> getLikes() {
        return likes;
    }

    public void setLikes(List<KeyValue> likes) {
        this.likes = likes;
    }

    public ArrayList<String> getWorks() {
        return works;
    }

    public void setWorks(ArrayList<String> works) {
        this.works = works;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getCityState() {
        return cityState;
    }

    public void setCityState(String cityState) {
        this.cityState = cityState;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public List<AccountInfo> getSponsorCards() {
        return sponsorCards;
    }

    public void setSponsorCards(List<AccountInfo> sponsorCards) {
        this.sponsorCards = sponsorCards;
    }

    public List<ShopItem> getSponsorVouches() {
        return sponsorVouches;
    }

    public void setSponsorVouches(List<ShopItem> sponsorVouches) {
        this.sponsorVouches = sponsorVouches;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public void setProfilePhotos(ArrayList<String> profilePhotos) {
        this.profilePhotos = profilePhotos;
    }

    public SettingsFlags getSettingsFlags() {
        return settingsFlags;
    }

    public void setSettingsFlags(SettingsFlags settingsFlags) {
        this.settingsFlags = settingsFlags;
    }

    public ItemDetails getFacebookProfile() {
        return facebookProfile;
    }

    public void setFacebookProfile(ItemDetails facebookProfile) {
        this.facebookProfile = facebookProfile;
    }

    public Article getLinkedInProfile() {
        return linkedInProfile;
    }

    public void setLinkedInProfile(Article linkedInProfile) {
        this.linkedInProfile = linkedInProfile;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public Link getGoogleInfo() {
        return googleInfo;
    }

    public void setGoogleInfo(Link googleInfo) {
        this.googleInfo = googleInfo;
    }

    public MediaDetails getInstagramProfile() {
        return instagramProfile;
    }

    public void setInstagramProfile(MediaDetails instagramProfile) {
        this.instagramProfile = instagramProfile;
    }

    public Option2 getAmazonAccount() {
        return amazonAccount;
    }

    public void setAmazonAccount(Option2 amazonAccount) {
        this.amazonAccount = amazonAccount;
    }

    public Notice getCoinbaseAccount() {
        return coinbaseAccount;
    }

    public void setCoinbaseAccount(Notice coinbaseAccount) {
        this.coinbaseAccount = coinbaseAccount;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }

    public Bundle2 getRedditAccount() {
        return redditAccount;
    }

    public void setRedditAccount(Bundle2 redditAccount) {
        this.redditAccount = redditAccount;
    }

    public Event getMeetupProfile() {
        return meetupProfile;
    }

    public void setMeetupProfile(Event meetupProfile) {
        this.meetupProfile = meetupProfile;
    }

    public ScreenData getFlickrProfile() {
        return flickrProfile;
    }

    public void setFlickrProfile(ScreenData flickrProfile) {
        this.flickrProfile = flickrProfile;
    }

    public ItemGroup getTumblrInfo() {
        return tumblrInfo;
    }

    public void setTumblrInfo(ItemGroup tumblrInfo) {
        this.tumblrInfo = tumblrInfo;
    }

    public LinkItem getSpotifyAccount() {
        return spotifyAccount;
    }

    public void setSpotifyAccount(LinkItem spotifyAccount) {
        this.spotifyAccount = spotifyAccount;
    }

    public void setPinterestInfo(Request2 pinterestInfo) {
        this.pinterestInfo = pinterestInfo;
    }

    public ProductInfo getTwitterProfile() {
        return twitterProfile;
    }

    public void setTwitterProfile(ProductInfo twitterProfile) {
        this.twitterProfile = twitterProfile;
    }

    public ArrayList<SessionInfo> getCharities() {
        return charities;
    }

    public void setCharities(ArrayList<SessionInfo> charities) {
        this.charities = charities;
    }

    public int getCharityCount() {
        return charityCount;
    }

    public void setCharityCount(int charityCount) {
        this.charityCount = charityCount;
    }

    public int getPromocodeCount() {
        return promocodeCount;
    }

    public void setPromocodeCount(int promocodeCount) {
        this.promocodeCount = promocodeCount;
    }

    public int getAppScore() {
        return appScore;
    }

    public void setAppScore(int appScore) {
        this.appScore = appScore;
    }

    public ConfigBundle getCommonThings() {
        return commonThings;
    }

    public void setCommonThings(ConfigBundle commonThings) {
        this.commonThings = commonThings;
    }

    public ArrayList<TextItem> getLegitFriends() {
        return legitFriends;
    }

    public void setLegitFriends(ArrayList<TextItem> legitFriends) {
        this.legitFriends = legitFriends;
    }

    public int getLegitFriendsCount() {
        return legitFriendsCount;
    }

    public void setLegitFriendsCount(int legitFriendsCount) {
        this.legitFriendsCount = legitFriendsCount;
    }

    public ArrayList<TextItem> getMutualFriends() {
        return mutualFriends;
    }

    public void setMutualFriends(ArrayList<TextItem> mutualFriends) {
        this.mutualFriends = mutualFriends;
    }

    public int getMutualFriendsCount() {
        return mutualFriendsCount;
    }

    public void setMutualFriendsCount(int mutualFriendsCount) {
        this.mutualFriendsCount = mutualFriendsCount;
    }

    public int getVouchCount() {
        return vouchCount;
    }

    public void setVouchCount(int vouchCount) {
        this.vouchCount = vouchCount;
    }

    public boolean isVouched() {
        return vouched;
    }

    public void setVouched(boolean vouched) {
        this.vouched = vouched;
    }

    public boolean isSelfVouched() {
        return selfVouched;
    }

    public void setSelfVouched(boolean selfVouched) {
        this.selfVouched = selfVouched;
    }

    public boolean isCoupled() {
        return coupled;
    }

    public void setCoupled(boolean coupled) {
        this.coupled = coupled;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isSocialConnectRequired() {
        return socialConnectRequired;
    }

    public void setSocialConnectRequired(boolean socialConnectRequired) {
        this.socialConnectRequired = socialConnectRequired;
    }

    public boolean isOtpVerificationPending() {
        return otpVerificationPending;
    }

    public void setOtpVerificationPending(boolean otpVerificationPending) {
        this.otpVerificationPending = otpVerificationPending;
    }

    public boolean isEmailUnverified() {
        return emailUnverified;
    }

    public void setEmailUnverified(boolean emailUnverified) {
        this.emailUnverified = emailUnverified;
    }

    public boolean isOnboarded() {
        return onboarded;
    }

    public boolean isCrimeReportDisabled() {
        return crimeReportDisabled;
    }

    public String getPromoterId() {
        return promoterId;
    }

    public void setPromoterId(String promoterId) {
        this.promoterId = promoterId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignText() {
        return campaignText;
    }

    public void setCampaignText(String campaignText) {
        this.campaignText = campaignText;
    }

    public void setMinor(boolean minor) {
        this.minor = minor;
    }

    public void setAppInfoApproved(String appInfoApproved) {
        this.appInfoApproved = appInfoApproved;
    }

    public void setAppInfoApprovedDate(String appInfoApprovedDate) {
        this.appInfoApprovedDate = appInfoApprovedDate;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setPromoterCreated(String promoterCreated) {
        this.promoterCreated = promoterCreated;
    }

    public void setProfileColor(String profileColor) {
        this.profileColor = profileColor;
    }

    public void setReferralAppFbId(String referralAppFbId) {
        this.referralAppFbId = referralAppFbId;
    }

    public void setSignedRequest(String signedRequest) {
        this.signedRequest = signedRequest;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), User.class);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
