package com.talvirex.takenmate.modules;

/**
 * Mutable holder with package-private fields. label and url have setters but no getters, so code
 * in the same package reads them directly.
 */
public class LinkItem {

    String label;
    String description;
    String url;
    boolean selected;
    String iconUrl;

    public LinkItem() {}

    /**
     * Stays zero until setCount is called.
     */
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
}
