package com.talvirex.takenmate.modules;

import java.io.Serializable;

public class UserSettings implements Serializable {

    int userType;
    String countryCode;
    String theme;
    String nationalFormat;
    String region;
    String callerType;
    String carrierName;
    String sortOrder;
    int spamScore;
    int spamScoreMatch;
    int nomoroboSpamScore;
    int pageIndex;
    boolean enabled;

    public UserSettings() {}

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setNationalFormat(String nationalFormat) {
        this.nationalFormat = nationalFormat;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCallerType(String callerType) {
        this.callerType = callerType;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSpamScore() {
        return spamScore;
    }

    public void setSpamScore(int spamScore) {
        this.spamScore = spamScore;
    }

    public void setSpamScoreMatch(int spamScoreMatch) {
        this.spamScoreMatch = spamScoreMatch;
    }

    public int getNomoroboSpamScore() {
        return nomoroboSpamScore;
    }

    public void setNomoroboSpamScore(int nomoroboSpamScore) {
        this.nomoroboSpamScore = nomoroboSpamScore;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
