package com.talvirex.takenmate.modules;

import java.util.List;

public class ScreenData {

    String id;
    String subtitle;
    String description;
    String profileDescription;
    String header;
    String caption;
    String hometown;
    String color;
    String imageUrl;
    boolean tokenExpired;
    List<TokenPair> cards;

    public ScreenData() {}

    public void setId(String id) {
        this.id = id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProfileDescription(String profileDescription) {
        this.profileDescription = profileDescription;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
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

    public List<TokenPair> getCards() {
        return cards;
    }

    public void setCards(List<TokenPair> cards) {
        this.cards = cards;
    }
}
