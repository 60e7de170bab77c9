package com.talvirex.takenmate.modules;

import java.util.List;

public class ConfigBundle {

    String version;
    String name;
    List<KeyValue> likes;
    List<String> education;
    List<String> works;

    public ConfigBundle() {}

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<KeyValue> getLikes() {
        return likes;
    }

    public void setLikes(List<KeyValue> likes) {
        this.likes = likes;
    }

    public List<String> getEducation() {
        return education;
    }

    public void setEducation(List<String> education) {
        this.education = education;
    }

    public List<String> getWorks() {
        return works;
    }

    public void setWorks(List<String> works) {
        this.works = works;
    }
}
