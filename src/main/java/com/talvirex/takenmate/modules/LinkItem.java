/*
 * Mutable bean with no logic beyond field access. It holds two groups of values: link-style data
 * (label, description, url, selection flag, icon, count) and account-style data (id, name,
 * followers, email, image, token-expiry flag).
 */
package com.talvirex.takenmate.modules;

public class LinkItem {

    /**
     * Fields are package-private, so classes in this package can read label, url, id and email
     * directly, even though only setters are declared for them.
     */
    String label;
    String description;
    String url;
    boolean selected;
    String iconUrl;

    /**
     * Every field starts at its Java default (null strings, false flags, zero counts) until a
     * setter runs.
     */
    public LinkItem() {}

    int count;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    String id;
    String name;
    int followers;
    String email;
    String imageUrl;
    boolean tokenExpired;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setEmail(String email) {
        this.email = email;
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
