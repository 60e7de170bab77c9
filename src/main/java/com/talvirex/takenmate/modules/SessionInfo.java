package com.talvirex.takenmate.modules;

public class SessionInfo {

    String id;
    String user;
    String name;
    int downloads;
    boolean remembered;
    boolean userCharityStatus;
    boolean defaultCharity;

    public SessionInfo() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public boolean isRemembered() {
        return remembered;
    }

    public void setRemembered(boolean remembered) {
        this.remembered = remembered;
    }

    public void setUserCharityStatus(boolean userCharityStatus) {
        this.userCharityStatus = userCharityStatus;
    }

    public void setDefault(boolean defaultCharity) {
        this.defaultCharity = defaultCharity;
    }
}
