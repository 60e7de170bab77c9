package com.talvirex.takenmate.modules;

public class Message {

    String url;
    String id;
    String fileName;

    public Message() {}

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
