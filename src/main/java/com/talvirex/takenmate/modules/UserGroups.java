package com.talvirex.takenmate.modules;

import java.util.List;

public class UserGroups {

    List<UserRecord> members;
    List<UserRecord> moderators;
    List<UserRecord> guests;
    List<UserRecord> banned;
    UserSettings settings;

    public UserGroups() {}

    public List<UserRecord> getMembers() {
        return members;
    }

    public void setMembers(List<UserRecord> members) {
        this.members = members;
    }

    public List<UserRecord> getModerators() {
        return moderators;
    }

    public void setModerators(List<UserRecord> moderators) {
        this.moderators = moderators;
    }

    public List<UserRecord> getGuests() {
        return guests;
    }

    public void setGuests(List<UserRecord> guests) {
        this.guests = guests;
    }

    public List<UserRecord> getBanned() {
        return banned;
    }

    public void setBanned(List<UserRecord> banned) {
        this.banned = banned;
    }

    public UserSettings getSettings() {
        return settings;
    }

    public void setSettings(UserSettings settings) {
        this.settings = settings;
    }
}
