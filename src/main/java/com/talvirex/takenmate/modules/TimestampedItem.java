package com.talvirex.takenmate.modules;

public class TimestampedItem {

    String subtitle;
    String promoCode;
    String cityState;
    String name;
    int creditTotal;
    boolean showMeTakenmate;
    String age;
    boolean minor;

    public TimestampedItem() {}

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setCityState(String cityState) {
        this.cityState = cityState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCreditTotal() {
        return creditTotal;
    }

    public void setCreditTotal(int creditTotal) {
        this.creditTotal = creditTotal;
    }

    public boolean isShowMeTakenmate() {
        return showMeTakenmate;
    }

    public void setShowMeTakenmate(boolean showMeTakenmate) {
        this.showMeTakenmate = showMeTakenmate;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public boolean isMinor() {
        return minor;
    }

    public void setMinor(boolean minor) {
        this.minor = minor;
    }
}
