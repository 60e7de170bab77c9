package com.talvirex.takenmate.modules;

import org.json.JSONObject;

public class ShopItem {

    String unit;
    String subtitle;
    String name;
    String city;
    String logoUrl;
    boolean selected;
    JSONObject raw;

    public ShopItem() {}

    public ShopItem(String name, String subtitle, String city, boolean selected, String logoUrl, String unit) {
        this.name = name;
        this.subtitle = subtitle;
        this.city = city;
        this.selected = selected;
        this.logoUrl = logoUrl;
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public JSONObject getRaw() {
        return raw;
    }

    public void setRaw(JSONObject raw) {
        this.raw = raw;
    }
}
