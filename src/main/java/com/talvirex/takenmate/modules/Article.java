package com.talvirex.takenmate.modules;

import java.util.List;

public class Article {

    String token;
    boolean tokenExpired;
    String body;
    String author;
    String summary;
    String category;
    String date;
    int wordCount;
    String location;
    List<ProfileInfo> sections;

    public Article() {}

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isTokenExpired() {
        return tokenExpired;
    }

    public void setTokenExpired(boolean tokenExpired) {
        this.tokenExpired = tokenExpired;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<ProfileInfo> getSections() {
        return sections;
    }

    public void setSections(List<ProfileInfo> sections) {
        this.sections = sections;
    }
}
